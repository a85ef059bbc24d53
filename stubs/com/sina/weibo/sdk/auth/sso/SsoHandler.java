// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.auth.sso.SsoHandler (not served by any registry).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 通过微博客户端（包名 com.sina.weibo）授权。
 * authorize 以 startActivityForResult(REQUEST_CODE_SSO_AUTH) 启动发给该包的授权 Intent
 * （extras: appKey, redirectUri, scope, packageName）；客户端的结果经宿主 Activity 的 onActivityResult
 * 交给 authorizeCallBack：RESULT_OK 时 extras 为授权应答（access_token, expires_in，出错时 error），
 * 其他结果为取消。
 */
public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener authListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        authListener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        intent.putExtra("packageName", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /** 宿主 Activity 的 onActivityResult 必须交给这里，否则听不到授权结果 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || authListener == null) {
            return;
        }
        WeiboAuthListener listener = authListener;
        authListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        Bundle values = data.getExtras() != null ? data.getExtras() : new Bundle();
        String error = values.getString("error");
        if (error != null) {
            listener.onWeiboException(new WeiboException(error));
            return;
        }
        Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
        if (token.isSessionValid()) {
            listener.onComplete(values);
        } else {
            listener.onWeiboException(new WeiboException("invalid access token"));
        }
    }
}
