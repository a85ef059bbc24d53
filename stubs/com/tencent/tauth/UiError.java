// Stand-in for the Tencent QQ open SDK class com.tencent.tauth.UiError (not served by any registry).
package com.tencent.tauth;

/**
 * QQ 分享的错误：错误码、信息、详情。
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
