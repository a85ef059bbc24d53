// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by any registry).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 创建 IWeiboShareAPI。
 * 微博客户端（包名 com.sina.weibo）在 PackageManager 知道该包时算已安装，支持的 API 版本即该包的 versionCode。
 * 分享请求是发给该包的 Intent（ACTION_SEND，extras: appKey, packageName, transaction, text, imageData）；
 * 客户端的应答 Intent 带 extras "errCode"（int）和 "errMsg"（String）。
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }

    private static class WeiboShareAPIImpl implements IWeiboShareAPI {

        private static final String WEIBO_PACKAGE = "com.sina.weibo";

        private final Context context;
        private final String appKey;

        WeiboShareAPIImpl(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo weiboPackage() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return weiboPackage() != null;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            PackageInfo info = weiboPackage();
            return info != null ? info.versionCode : -1;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("appKey", appKey);
            intent.putExtra("packageName", activity.getPackageName());
            intent.putExtra("transaction", request.transaction);
            if (request.multiMessage.textObject != null) {
                intent.putExtra("text", request.multiMessage.textObject.text);
            }
            if (request.multiMessage.imageObject != null) {
                intent.putExtra("imageData", request.multiMessage.imageObject.imageData);
            }
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("errCode", 0);
            response.errMsg = intent.getStringExtra("errMsg");
            handler.onResponse(response);
            return true;
        }
    }
}
