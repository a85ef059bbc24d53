// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.auth.AuthInfo (not served by any registry).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * 授权所需的应用信息：app key、回调页、权限。
 */
public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
