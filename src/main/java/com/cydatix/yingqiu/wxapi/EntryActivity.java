/*
 * Entry point for WeChat responses, shared by the Cordova Wechat plugin and the app's own
 * ShareTool sharing. Each incoming intent goes first to the plugin's API, then to ShareTool.WX_api
 * when the plugin did not handle it; either API calls back into onResp. When the plugin has no
 * pending JavaScript callback, onResp forwards the response elsewhere. Otherwise it maps the
 * result code onto that callback, fires the native share callback for successful message sends,
 * and finishes.
 */
package com.cydatix.yingqiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareTool;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Wechat;

public class EntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("wx---Wechat.instance: "+Wechat.instance);
        System.out.println("wx---ShareTool.WX_api: "+ShareTool.WX_api);

        // handleIntent reports whether the plugin's API recognised the intent. Staying false (no
        // plugin, no API, or an unrecognised intent) triggers the ShareTool fallback below.
        boolean handled = false;
        if (wechatIsNotNull()) {
            if(Wechat.instance.getWxAPI() == null) {
                // With the plugin loaded but its API not yet created, the app is brought forward
                // instead, and handled stays false.
                startMainActivity();
            } else {
                handled = Wechat.instance.getWxAPI().handleIntent(getIntent(), this);
            }
        }

        //赢球分享 处理微信回调（插件未处理时）
        if (!handled && ShareTool.WX_api != null) {
            ShareTool.WX_api.handleIntent(this.getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        System.out.println("wx--onNewIntent-Wechat.instance: "+Wechat.instance);
        System.out.println("wx--onNewIntent-ShareTool.WX_api: "+ShareTool.WX_api);

        // Set before handling so the fallback below, which reads getIntent, sees this intent and
        // not the one that created the activity.
        setIntent(intent);
        boolean handled = false;
        if (wechatIsNotNull()) {
            if(Wechat.instance.getWxAPI() == null) {
                startMainActivity();
            } else {
                handled = Wechat.instance.getWxAPI().handleIntent(intent, this);
            }
        }

        //赢球分享 处理微信回调（插件未处理时）
        if (!handled && ShareTool.WX_api != null) {
            ShareTool.WX_api.handleIntent(this.getIntent(), this);
        }
    }

    private boolean wechatIsNotNull() {
        return Wechat.instance != null;
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("Cordova.Plugin.Wechat", resp.toString());
        // No pending JavaScript callback: a waiting native share gets the answer on
        // AndroidWXEntryActivity; otherwise the app is reopened and the activity is not finished.
        if (wechatIsNotNull() && Wechat.instance.getCurrentCallbackContext() == null) {
            // Example: the plugin is loaded, no JavaScript call is pending and a native share is
            // waiting. A copy of this intent, extras included, goes to AndroidWXEntryActivity,
            // which parses it again through ShareTool.WX_api and notifies the share callback.
            if (ShareTool.getShareCallback() != null) {
                startActivity(new Intent(getIntent()).setClass(this, AndroidWXEntryActivity.class));
                finish();
            } else {
                startMainActivity();
            }
        } else{
            // Also reached when the plugin is not loaded at all. Every callback call below is then
            // skipped, and only the ShareTool share notification and finish still run.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("用户点击取消并返回");
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("授权失败");
                    }
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("发送失败");
                    }
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("微信不支持");
                    }
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("普通错误");
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The login-auth response carries the code; every other successful type resolves
                    // with no payload.
                    switch (resp.getType()) {
                        case ConstantsAPI.COMMAND_SENDAUTH: // 授权登录
                            auth(resp);
                            break;
                        default:
                            if (wechatIsNotNull()) {
                                Wechat.instance.getCurrentCallbackContext().success();
                            }
                            break;
                    }

                    //三方分享(目前赢球用)
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                            && ShareTool.WX_api != null && ShareTool.getShareCallback() != null) {
                        System.out.println("wx---isShareSuccess");
                        ControlConfig.S_isShareSuccess = true;
                        ShareTool.getShareCallback().OnShareResultCallback(ControlConfig.S_isShareSuccess);
                        // Reset right after use so the shared flag does not carry into the next
                        // share.
                        ControlConfig.S_isShareSuccess = false;
                    }

                    break;
                default:
                    if (wechatIsNotNull()) {
                        Wechat.instance.getCurrentCallbackContext().error("未知错误");
                    }
                    break;
            }
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

        finish();
    }

    /**
     * NEW_TASK is required because the start goes through the application context rather than this
     * activity. The intent names only the app's package.
     */
    protected void startMainActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);
    }

    protected void auth(BaseResp resp) {
        // Only valid for COMMAND_SENDAUTH responses, which are SendAuth.Resp; other types would throw
        // ClassCastException.
        SendAuth.Resp res = (SendAuth.Resp) resp;
        Log.d("Cordova.Plugin.Wechat", res.toString());
        final JSONObject response = new JSONObject();
        // A JSONException is logged, and the response is still resolved with whatever fields were
        // added before it.
        try {
            response.put("code", res.code);
            response.put("state", res.state);
            response.put("country", res.country);
            response.put("lang", res.lang);
        } catch (JSONException e) {
            Log.e("Cordova.Plugin.Wechat", e.getMessage());
        }
        if (wechatIsNotNull()) {
            Wechat.instance.getCurrentCallbackContext().success(response);
        }
    }

}
