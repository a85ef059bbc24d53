// Stand-in for the Tencent QQ open SDK interface com.tencent.tauth.IUiListener (not served by any registry).
package com.tencent.tauth;

/**
 * QQ 分享结果的回调。
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
