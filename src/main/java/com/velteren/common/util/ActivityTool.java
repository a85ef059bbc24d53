package com.velteren.common.util;

import android.app.Activity;
import android.content.Intent;

import com.cydatix.yingqiu.MainActivity;

/**
 * 页面跳转工具
 */
public class ActivityTool {
	/** 登录页面：本应用在H5中登录，故为 MainActivity */
	public static final String UIKEY_USER_LOGIN = "uikey_user_login";

	/**
	 * 打开指定页面
	 * @param activity 当前页面
	 * @param target 目标页面
	 * @param extras 参数对 {key, value}
	 */
	public static void forwardTarget(Activity activity, Class<?> target, String[][] extras) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			for (String[] extra : extras) {
				// Each pair needs at least two elements. Only [0] and [1] are used and any extra
				// elements are ignored.
				intent.putExtra(extra[0], extra[1]);
			}
		}
		activity.startActivity(intent);
	}

	/**
	 * 打开UI key 指定的页面
	 * @param activity 当前页面
	 * @param uiKey 页面key
	 * @param extras 参数对 {key, value}
	 */
	public static void forwardTarget(Activity activity, String uiKey, String[][] extras) {
		Class<?> target = getTargetByKey(uiKey);
		// An unknown key is logged and no page opens.
		if (target == null) {
			DebugLog.logInfo("未知页面: " + uiKey);
			return;
		}
		forwardTarget(activity, target, extras);
	}

	/**
	 * UI key 对应的页面，未知的 key 为 null
	 */
	private static Class<?> getTargetByKey(String uiKey) {
		if (UIKEY_USER_LOGIN.equals(uiKey)) {
			return MainActivity.class;
		}
		return null;
	}
}
