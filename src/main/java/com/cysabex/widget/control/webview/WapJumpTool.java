/*
 * Decides what happens to a URL clicked in the page: a login URL opens the native login screen, an
 * APK or download link on the listed hosts goes to the system viewer, and anything else loads in
 * the given WebView.
 */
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
		// The leading dot lets an exact host such as lotto-site.example pass the suffix checks; a
		// URL without a host becomes .null and matches none, and the login check applies to every
		// host.
		String host = "." + Uri.parse(url).getHost();
		if (url.contains("/m/login.do")) {
			ActivityTool.forwardTarget(activity, "uikey_user_login",
					new String[][] { { "LOGIN_BET", "2" } });
		} else if ((host.endsWith(".lotto-site.example") || host.endsWith(".football-site.example") || host.endsWith(".second-site.example") || host
				.endsWith(".lotto-cdn.example"))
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
