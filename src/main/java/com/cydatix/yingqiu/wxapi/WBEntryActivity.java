/*
 * Receives Weibo share and authorisation results for ShareTool. Intents re-delivered to the
 * running activity go to ShareTool.weiboApi, which calls onResponse, and activity results go to
 * ShareTool.authorizeCallBack. onResponse logs the outcome, notifies the share callback on success
 * and finishes.
 */
package com.cydatix.yingqiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * 微博返回到这里
 * 
 */
public class WBEntryActivity extends Activity implements IWeiboHandler.Response {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent that creates the activity is not parsed here; only later intents, through
        // onNewIntent, reach the Weibo API.
        setContentView(UiTool.getResId(this, "layout", "control_touming"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareTool.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 调用回调
        if (ShareTool.weiboApi != null) {
            ShareTool.weiboApi.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                DebugLog.logInfo("微博weibo分享-成功");

                // Reset only when a callback consumed it; with none registered the flag stays
                // true.
                ControlConfig.S_isShareSuccess = true;
                //分享成功的回调（暂留）
                if (ShareTool.getShareCallback() != null) {
                    ShareTool.getShareCallback().OnShareResultCallback(ControlConfig.S_isShareSuccess);
                    ControlConfig.S_isShareSuccess = false;
                }

                finish();
                break;
            // Cancel and failure are only logged; the share callback hears nothing. Any other
            // errCode matches no case and leaves the activity open.
            case WBConstants.ErrorCode.ERR_CANCEL:
                DebugLog.logInfo("微博weibo分享-取消");
                finish();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                DebugLog.logInfo("微博weibo分享-失败 errMsg:" + baseResp.errMsg);
                finish();
                break;
        }
    }
}
