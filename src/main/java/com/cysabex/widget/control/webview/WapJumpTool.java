package com.cysabex.widget.control.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velteren.common.util.ActivityTool;
import com.velteren.common.util.DebugLog;

public class WapJumpTool {

	public static void toClientUI(String url, Activity activity, WebView webView) {
		DebugLog.logInfo("WapJump--: " + url);
		if (url.contains("/m/login.do")) {
			ActivityTool.forwardTarget(activity, "uikey_user_login",
					new String[][] { { "LOGIN_BET", "2" } });
		} else if ((url.contains("lotto-site.example") || url.contains("football-site.example") || url.contains("second-site.example") || url
				.contains("lotto-cdn.example"))
				&& (url.endsWith(".apk") || url.contains(".apk?") || url
						.contains("/t/down.do?"))) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else {
            webView.loadUrl(url);
		}

	}

}
