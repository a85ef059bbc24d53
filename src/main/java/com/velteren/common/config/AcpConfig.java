/*
 * Holds app-wide static settings that other classes read and write directly: server addresses,
 * client identity values, the HMAC signing key, device identifiers, screen metrics and the H5
 * parameters. The server defaults are set at class load. MainActivity later fills in the context,
 * package name and screen fields, and FindTool replaces S_fppBean. G_fixedParams gives the names
 * and order of the common URL parameters; only the first has no leading "&". The two exclude sets
 * list entries of that array, in the same "&name=" form, to leave out for shared pages and for
 * webview pages.
 */
package com.velteren.common.config;

import android.content.Context;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局配置：服务器地址、客户端标识、签名密钥、屏幕参数等。
 * 服务器地址默认为正式服（同HostTool.setServerUrlByParam的默认分支），应用启动时填入上下文、包名和屏幕参数。
 */
public class AcpConfig {

	/** 接口服务器地址 */
	public static String S_serverURL = "http://open.portal.example";
	/** 竞猜/直播服务器地址 */
	public static String S_serverScoreURL = "http://live.open.portal.example";
	/** wap站地址 */
	public static String S_urlCydatix = "http://m.portal.example";

	/** 调试开关：打开时输出日志（正式服为false） */
	public static boolean S_debugFlag = false;

	/** 渠道号 */
	public static String S_agentId = "1";
	/** 客户端版本号 */
	public static String S_softVersion = "1.0.0";
	/** 应用类型 */
	public static String S_appTypeValue = "1";
	/** 客户端类型(clientType) */
	public static String S_android = "android";
	/** 设备IMEI，未取到时为null */
	public static String S_mobileImei = null;
	/** 投注令牌：登录时由LoginParser写入，为空时由HttpParamTool.getFixedParamsForURL生成 */
	public static String S_bettoken = null;
	/** 网卡MAC地址 */
	public static String S_macAdrs = "";
	/** 签名密钥(HmacSHA1)，渠道配置，可在启动时改写 */
	public static String S_agentValue = "acp_agent_key";
	/** 关键字id，不为空时加到请求参数中 */
	public static String S_keyWordIdValue = null;
	/** 请求头version的值：用服务器下发的RSA公钥加密后的版本信息 */
	public static String S_HTTP_HEADER_VERSION_VALUE = "";

	/** 应用上下文（启动时设置，UiTool按名称查资源用） */
	public static Context S_applicationContext = null;
	/** 应用包名（启动时设置） */
	public static String S_applicationPackageName = null;

	/** 屏幕宽、高(px)和密度(dpi) */
	public static int S_scrWidth = 0;
	/**
	 * Both stay 0 until MainActivity.onCreate fills them from the display metrics.
	 */
	public static int S_scrHeight = 0;
	public static int S_scrDensity = 0;

	/** 是否需要刷新用户余额 */
	public static boolean S_isReflushMoney = false;

	/** H5应用传给原生的参数（FindTool.initJcgcsSet设置），不为null */
	public static FindPluginParamBean S_fppBean = new FindPluginParamBean();

	/**
	 * 公共参数名，与HttpParamTool.getFixedParamsForURL的key一致：
	 * 第一个不带"&"，其余为"&key="形式，按此顺序拼到url上
	 */
	public static String[] G_fixedParams = new String[] {
		"agentId=",
		"&version=",
		"&appType=",
		"&sid=",
		"&clientType=",
		"&imei=",
		"&token=",
		"&macAdrs=",
		"&iv=",
		"&webType=",
		"&timeTag="
	};

	/**
	 * type为1的url（会被分享出去的页面）不带的公共参数：会话、令牌和设备标识。
	 * ShareTool.buildShareUrl也按此从分享链接中去掉这些参数。
	 */
	public static Set<String> G_excludeParamsSet = new HashSet<String>(Arrays.asList(
		"&sid=",
		"&token=",
		"&imei=",
		"&macAdrs="
	));

	/**
	 * type为4的url（webview页面）不带的公共参数：设备标识。
	 */
	public static Set<String> G_wbViewExcludeParamsSet = new HashSet<String>(Arrays.asList(
		"&imei=",
		"&macAdrs="
	));
}
