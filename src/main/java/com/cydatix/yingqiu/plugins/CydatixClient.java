/*
 * Cordova plugin that dispatches five string actions from the web page to native helpers: FindTool
 * setup, token login and exit, clipboard copy, and opening a URL in WebviewUI. execute returns
 * false for any other action so Cordova reports it as unknown. Only the clipboard action resolves
 * its callback.
 */
package com.cydatix.yingqiu.plugins;

import android.app.Activity;
import android.content.Intent;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 接入赢球官方
 *
 */
public class CydatixClient extends CordovaPlugin {

    private final String ACTION_ADDLISTENER  ="addListener";
    private final String ACTION_LOGINLISTENER = "loginListener";
    private final String ACTION_EXIT = "exitApp";
    private final String OPEN_BROWSER   = "openBrowser";
    private final String COPY_TO_PASTE_BOARD = "copyToPasteBoard";

    /**
     * Static and set only by the first execute call, so it stays bound to that first callback
     * across all plugin instances.
     */
    public static CallbackContext mCordovaCallBack;
    /**
     *  获取h5的调用
     * @param action  h5调用的方法名
     * @param json  传递过来的json数据
     * @param callbackContext  回调对象
     */
    @Override
    public boolean execute(String action, JSONArray json, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        DebugLog.logInfo("action= "+action+ "      json = "+json.toString());
        // 用于从native向js发送消息（暂留）
        if (mCordovaCallBack==null){
            mCordovaCallBack = callbackContext;
        }

        Activity context = cordova.getActivity();

        if (ACTION_ADDLISTENER.equals(action)) {
            FindTool.initJcgcsSet(context,json);
        }
        else if(ACTION_LOGINLISTENER.equals(action)) {
            FindTool.loginByJcgscToken(context,json);
        }
        else if (OPEN_BROWSER.equals(action)){
            openNativeWeb(json);
        } else if (COPY_TO_PASTE_BOARD.equals(action)) {
            // Expects the first array element to be an object with a copyInfo string. Otherwise
            // JSONException leaves execute and success is not sent.
            String copyInfo =json.getJSONObject(0).getString("copyInfo");
            UiTool.copyToClipboard(context,copyInfo);
            callbackContext.success();
        } else if (ACTION_EXIT.equals(action)) {
            FindTool.exitByJcgscAction();
        }
        else {
            handled = false;
        }
        return handled;
    }


    /**
     * 打开native的webview
     * @param jsonData  json数组
     */
    private void openNativeWeb(JSONArray jsonData){
        try {
            String url =jsonData.getJSONObject(0).getString("url");
            DebugLog.logInfo("打开native的webview"+url);
            Intent intent = new Intent();
            intent.putExtra("isIonicCall", true);
            intent.putExtra("url", url);
            intent.setClass(cordova.getActivity(), WebviewUI.class);
            cordova.getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
