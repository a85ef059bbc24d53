// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.auth.Oauth2AccessToken (not served by any registry).
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * 授权得到的 access token 及其到期时间（毫秒时间戳）。
 */
public class Oauth2AccessToken {

    private String token = "";
    private long expiresTime = 0;

    public Oauth2AccessToken() {
    }

    /**
     * @param token     access_token
     * @param expiresIn 有效期，秒（授权应答的 expires_in）
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        if (!TextUtils.isEmpty(expiresIn)) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    /** token 非空且未过期 */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
