// Stand-in for the Tencent QQ open SDK class com.tencent.tauth.Tencent (not served by any registry).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 通过 QQ 客户端（包名 com.tencent.mobileqq）分享到 QQ 好友 / QQ 空间。
 * PackageManager 不知道该包时 listener 收到 onError（ERROR_QQ_NOT_INSTALLED）；
 * 否则以 startActivityForResult(REQUEST_QQ_SHARE / REQUEST_QZONE_SHARE) 启动发给该包的 ACTION_SEND Intent，
 * extras 为分享参数和 appId。客户端的结果经宿主 Activity 的 onActivityResult 交给 onActivityResult：
 * RESULT_OK 时 extras "key_error_code"（int，0 为成功）、"key_error_msg"、"key_error_detail"、
 * "key_response"（成功时交给 onComplete），其他结果为取消。
 */
public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;
    private IUiListener qqListener;
    private IUiListener qzoneListener;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (share(activity, params, listener, REQUEST_QQ_SHARE)) {
            qqListener = listener;
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (share(activity, params, listener, REQUEST_QZONE_SHARE)) {
            qzoneListener = listener;
        }
    }

    private boolean share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", null));
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** 宿主 Activity 的 onActivityResult 必须交给这里，否则听不到分享结果 */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener;
        if (requestCode == REQUEST_QQ_SHARE) {
            listener = qqListener;
            qqListener = null;
        } else if (requestCode == REQUEST_QZONE_SHARE) {
            listener = qzoneListener;
            qzoneListener = null;
        } else {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
        } else {
            listener.onComplete(data.getStringExtra("key_response"));
        }
        return true;
    }
}
