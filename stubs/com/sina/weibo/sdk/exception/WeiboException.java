// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.exception.WeiboException (not served by any registry).
package com.sina.weibo.sdk.exception;

/**
 * 微博 SDK 的异常。
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
