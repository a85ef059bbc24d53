// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.constant.WBConstants (not served by any registry).
package com.sina.weibo.sdk.constant;

/**
 * 微博 SDK 的常量。
 */
public class WBConstants {

    /** 微博客户端应答的错误码（BaseResponse.errCode） */
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
