// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.share.BaseResponse (not served by any registry).
package com.sina.weibo.sdk.api.share;

/**
 * 微博客户端的应答：错误码（WBConstants.ErrorCode）和错误信息。
 */
public class BaseResponse {

    public int errCode;

    public String errMsg;
}
