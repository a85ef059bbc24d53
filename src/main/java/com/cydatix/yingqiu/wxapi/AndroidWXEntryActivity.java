/*
 * Receives WeChat share results for the native share flow. onCreate registers the app through
 * ShareTool and, if that succeeds, hands the launching intent to ShareTool.WX_api, which calls
 * back into onResp. onResp reports success through the shared ControlConfig flag and ShareTool's
 * callback, and finishes the activity for every result code.
 */
package com.cydatix.yingqiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class AndroidWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set once in onCreate. When false, neither onCreate nor onNewIntent passes intents on, so
     * onResp never runs and the activity does not finish itself.
     */
    private boolean isWxSupport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId(this, "layout", "control_touming"));
        // 初始化标志变为有效
        isWxSupport = ShareTool.wxRegistAPP(this);
        // 调用回调
        if (isWxSupport) {
            ShareTool.WX_api.handleIntent(this.getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the newest intent after a re-delivery.
        this.setIntent(intent);
        // 调用回调
        if (isWxSupport) {
            ShareTool.WX_api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 第三方应用发送消息给微信，处理消息结果，当请求的分享/授权执行完后会回调这个方法，所以两者的处理方法都写在这里了
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The flag is reset only after a callback consumes it; with no callback registered
                // it stays true.
                ControlConfig.S_isShareSuccess = true;
                DebugLog.logInfo("微信分享---成功");
                //分享成功的回调（暂留）
                if (ShareTool.getShareCallback() != null) {
                    ShareTool.getShareCallback().OnShareResultCallback(ControlConfig.S_isShareSuccess);
                    ControlConfig.S_isShareSuccess = false;
                }
                finish();
                break;
            // Failure, denial, cancel and unsupported results only close the screen; the share
            // callback is not told.
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                DebugLog.logInfo("微信分享-取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

}
