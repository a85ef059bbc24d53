// Stand-in for the Weibo SDK 3.x interface com.sina.weibo.sdk.auth.WeiboAuthListener (not served by any registry).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 授权结果的回调。
 */
public interface WeiboAuthListener {

    /** 授权成功，values 为授权应答（access_token, expires_in ...） */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
