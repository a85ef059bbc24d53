// Stand-in for the Weibo SDK 3.x interface com.sina.weibo.sdk.api.share.IWeiboHandler (not served by any registry).
package com.sina.weibo.sdk.api.share;

/**
 * 接收微博客户端应答的回调。
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
