// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest (not served by any registry).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * 发给微博客户端的分享请求，transaction 唯一标识一个请求。
 */
public class SendMultiMessageToWeiboRequest {

    public String transaction;

    public WeiboMultiMessage multiMessage;
}
