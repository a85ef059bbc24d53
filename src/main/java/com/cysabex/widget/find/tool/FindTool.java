/*
 * Connects the native side to the H5 app: it saves the parameters the page passes in, logs the
 * native side in with the H5 token, and clears the native login. loginByJcgscToken calls
 * initJcgcsSet first and then builds its request URL from AcpConfig.S_fppBean.apiHost, so the host
 * comes from the parameters just saved or restored. The reply arrives on a main-thread Handler,
 * which sets AppData.userData and sends the login broadcast on success, or clears userData on
 * failure.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.cysabex.widget.find.domain.common.CydatixLoginBean;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetParam;
import com.velteren.member.domain.LoginBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与赢球H5的对接：H5参数、用H5的token登录原生、退出原生登录
 */
public class FindTool {
	/** 保存H5参数的key */
	public static final String G_fppBeanKey = "jcgcs_fppBean";
	/** 用token登录的接口（H5的apiHost下） */
	public static final String G_loginByTokenUrl = "/member/loginByToken";
	/** 登录成功的广播 */
	public static final String G_loginAction = "intent_loginsecced";

	/**
	 * The what value that ties the network reply to loginHandler; the handler treats any other
	 * what as a network error.
	 */
	private static final int G_loginResult = 1;

	/**
	 * 保存H5传来的参数（args[0]为FindPluginParamBean的字段）到 AcpConfig.S_fppBean；
	 * 没有参数时（如WebviewUI传null）取回保存过的参数
	 * @param context
	 * @param json h5传来的参数
	 */
	public static void initJcgcsSet(Context context, JSONArray json) {
		// optJSONObject returns null when index 0 is missing or is not a JSON object, so such
		// calls fall through to the saved-parameters branch.
		JSONObject param = json != null ? json.optJSONObject(0) : null;
		if (param != null) {
			FindPluginParamBean bean = JSON.parseObject(param.toString(), FindPluginParamBean.class);
			if (bean != null) {
				AcpConfig.S_fppBean = bean;
				// The parameters are also saved as JSON, so a later call without arguments can
				// restore them.
				SharedDataTool.setSharedData(context, G_fppBeanKey, JSON.toJSONString(bean));
			}
		} else {
			// If nothing was saved, or parsing yields null, S_fppBean keeps its current value.
			String saved = SharedDataTool.getSharedData(context, G_fppBeanKey);
			if (StringTool.isNotNull(saved)) {
				FindPluginParamBean bean = JSON.parseObject(saved, FindPluginParamBean.class);
				if (bean != null) {
					AcpConfig.S_fppBean = bean;
				}
			}
		}
	}

	/**
	 * 用H5的token登录原生：向H5的apiHost发JSON请求（请求头带token、uuid），
	 * 成功后用户存入 AppData.userData 并发送登录广播
	 * @param context
	 * @param json h5传来的参数，有参数时先按 initJcgcsSet 保存
	 */
	public static void loginByJcgscToken(final Context context, JSONArray json) {
		initJcgcsSet(context, json);
		Handler loginHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A reply with another what, or without a result object, only logs and leaves
				// AppData.userData as it was.
				if (msg.what != G_loginResult || msg.obj == null) {
					DebugLog.logInfo("token登录 网络错误");
					return;
				}
				try {
					BaseBean baseBean = (BaseBean) msg.obj;
					CydatixLoginBean loginBean = JSON.parseObject(baseBean.getRespMesg(), CydatixLoginBean.class);
					// Login counts as successful only when ro.respCode is "0000" and a user object
					// is present; any other parsed reply clears the native login.
					if (loginBean != null && loginBean.ro != null && "0000".equals(loginBean.ro.respCode)
							&& loginBean.user != null) {
						AppData.userData = toLoginBean(loginBean.user);
						LocalLocalReceiverTool.notifyegisMsg(context, G_loginAction);
					} else {
						// token无效：原生不保留登录
						AppData.userData = null;
						DebugLog.logInfo("token登录失败: " + baseBean.getRespMesg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String url = HttpParamTool.getTTYQResultUrl(AcpConfig.S_fppBean.apiHost + G_loginByTokenUrl);
		// The "{}" body goes through the form POST constructor with no XML parser, so the raw
		// reply text ends up in respMesg; the type is then switched to JSON POST.
		NetParam netParam = new NetParam(context, url, "{}", null, loginHandler, G_loginResult);
		netParam.setChanneltype(NetParam.TYPE_JSON_POST);
		HttpParamTool.getNetConnet().addNet(netParam);
	}

	/**
	 * 赢球的用户转为原生的登录用户
	 */
	private static LoginBean toLoginBean(CydatixLoginBean.UserBean user) {
		// Only the non-null fields of the H5 user are copied; the rest keep LoginBean's defaults.
		LoginBean bean = new LoginBean();
		if (user.sid != null) bean.setSessionId(user.sid);
		if (user.account != null) bean.setAccount(user.account);
		if (user.name != null) bean.setName(user.name);
		if (user.certNo != null) bean.setCertNo(user.certNo);
		if (user.phone != null) bean.setMobile(user.phone);
		return bean;
	}

	/**
	 * 退出原生登录
	 */
	public static void exitByJcgscAction() {
		AppData.userData = null;
	}
}
