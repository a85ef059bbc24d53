// Stand-in for the Weibo SDK 3.x interface com.sina.weibo.sdk.api.share.IWeiboShareAPI (not served by any registry).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方应用与微博客户端通信的接口。
 */
public interface IWeiboShareAPI {

    /** 将应用注册到微博客户端，客户端未安装时返回 false */
    boolean registerApp();

    /** 微博客户端是否安装 */
    boolean isWeiboAppInstalled();

    /** 微博客户端支持的 API 版本，未安装时为 -1 */
    int getWeiboAppSupportAPI();

    /** 把请求发给微博客户端，客户端未安装时返回 false */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** 读出微博客户端返回的 Intent 中的应答并交给 handler，不是应答时返回 false */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
