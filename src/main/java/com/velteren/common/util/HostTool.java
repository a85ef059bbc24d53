/*
 * Holds environment and device helpers that mostly write static fields of AcpConfig.
 * setServerUrlByParam picks server URLs and the debug flag by environment type; for production it
 * also calls setDomainUrl, which probes two hosts at once and keeps the faster one, saving the
 * choice through SharedDataTool. getSecretKey fetches a key asynchronously and, when RSA is
 * enabled, stores it in RsaUtils and encrypts the version header value. The remaining methods read
 * device id, MAC address and connection state from system services.
 */
package com.velteren.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.http.NetHttpClient;
import com.velteren.common.util.http.NetHttpParam;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.common.util.sign.SKeyBean;
import com.alibaba.fastjson.JSON;

public class HostTool {
	/**
	 * Returns the empty string while AcpConfig.S_fppBean has not been set.
	 */
	public static String getJcgcsToken() {
		if (AcpConfig.S_fppBean != null) {
			return AcpConfig.S_fppBean.token;
		}
		return "";
	}

	public static String getJcgcsUuid() {
		if (AcpConfig.S_fppBean != null) {
			return AcpConfig.S_fppBean.uuid;
		}
		return "";
	}

	/**
	 * Types 3, 2 and 1 select test setups with debugging on; any other value, including 0 or a
	 * negative number, selects production, turns debugging off and starts domain probing. Only
	 * type 3 reuses the server URL as the score URL.
	 */
	public static void setServerUrlByParam(Context mc, int type) {

		if (type == 3) {
			// 线上测试

			AcpConfig.S_serverURL = "http://open.project.staging.example";
			AcpConfig.S_urlCydatix = "http://wap5.project.staging.example";
			AcpConfig.S_serverScoreURL = AcpConfig.S_serverURL;

			AcpConfig.S_debugFlag = true;

		} else if (type == 2) {
			// 日常服务器
			AcpConfig.S_serverURL = "http://open.daily.staging.example";
			AcpConfig.S_urlCydatix = "http://3g.daily.staging.example";
			AcpConfig.S_serverScoreURL = "http://live.open.daily.staging.example";
			AcpConfig.S_debugFlag = true;
		} else if (type == 1) {
			// Beta服
			AcpConfig.S_serverURL = "http://beta.open.staging.example";
			AcpConfig.S_urlCydatix = "http://3g.beta.staging.example";
			AcpConfig.S_serverScoreURL = "http://live.open.beta.staging.example";
			AcpConfig.S_debugFlag = true;
		} else {
			AcpConfig.S_serverURL = "http://open.portal.example";
			AcpConfig.S_urlCydatix = "http://m.portal.example";
			AcpConfig.S_serverScoreURL = "http://live.open.portal.example";
			AcpConfig.S_debugFlag = false;
			setDomainUrl(mc);
		}

	}

	/**
	 * Returns at once; the response arrives later as message 10 on a Handler bound to the calling
	 * thread.
	 */
	public static void getSecretKey(final Context context) {
		Handler keyHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					try {
						BaseBean baseBean = (BaseBean) msg.obj;
						SKeyBean skeyBean = JSON.parseObject(
								baseBean.getRespMesg(), SKeyBean.class);
						if (skeyBean != null) {
							if (skeyBean.ro != null) {
								// The key is adopted only when respCode is "0000", isrsa is "1"
								// and key is non-empty; otherwise the previous key and header
								// value stay.
								if ("0000".equals(skeyBean.ro.respCode)) {
									if ("1".equals(skeyBean.isrsa)
											&& StringTool
													.isNotNull(skeyBean.key)) {
										RsaUtils.RsaPublicKey = skeyBean.key;
										// The header value encrypts "portal_" plus
										// AcpConfig.S_softVersion, so the version must be set
										// before the response arrives.
										AcpConfig.S_HTTP_HEADER_VERSION_VALUE = RsaUtils
												.encryptByPublicKey("portal_"+ AcpConfig.S_softVersion,
																RsaUtils.RsaPublicKey);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}

			};
		};
		NetParam netParam = new NetParam(context, SKeyBean.getKeyUrl(),
				SKeyBean.getPostKeyUrl(), null, keyHandler,
				10);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);
	}

	/** 测试域名所进行的测试时间 */
	public static long S_time1;
	public static long S_time2;

	/** 测试域名所进行的测试结束时间 */
	public static long S_end1;
	public static long S_end2;

	/**
	 * 域名检测，连接哪个域名的服务器更快
	 */
	public static void setDomainUrl(Context context) {
		// A previously saved choice is applied immediately, before either probe answers.
		if (StringTool.isNotNull(SharedDataTool.getSharedData(context,
				"serverURL")))
			AcpConfig.S_serverURL = SharedDataTool.getSharedData(context,
					"serverURL");
		Handler domainHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String result = ((BaseBean) msg.obj).getRespMesg();
					if (result != null && result.contains("success")) {
						S_end1 = System.currentTimeMillis();
						// When the second probe has already succeeded, the elapsed times are
						// compared: if the second took 300 ms and the first 500 ms, the second
						// host is kept. If the second has not answered yet, the first host is
						// chosen for now and may be replaced later.
						if (S_end2 > 0) {
							if ((S_end2 - S_time2) < (S_end1 - S_time1)) {
								AcpConfig.S_serverURL = "http://mobile.portal.example";
								AcpConfig.S_serverScoreURL = "http://live.mobile.portal.example";
							} else {
								AcpConfig.S_serverURL = "http://open.portal.example";
								AcpConfig.S_serverScoreURL = "http://live.open.portal.example";
							}
						} else {
							AcpConfig.S_serverURL = "http://open.portal.example";
							AcpConfig.S_serverScoreURL = "http://live.open.portal.example";
						}
						SharedDataTool.setSharedData(context, "serverURL",
								AcpConfig.S_serverURL);
					}
				} else if (msg.what == 2) {
					String result = ((BaseBean) msg.obj).getRespMesg();
					if (result != null && result.contains("success")) {
						S_end2 = System.currentTimeMillis();
						if (S_end1 > 0) {
							// Mirrors the first branch; since the comparison is strict in both,
							// equal times keep the host whose answer arrived last.
							if ((S_end1 - S_time1) < (S_end2 - S_time2)) {
								AcpConfig.S_serverURL = "http://open.portal.example";
								AcpConfig.S_serverScoreURL = "http://live.open.portal.example";
							} else {
								AcpConfig.S_serverURL = "http://mobile.portal.example";
								AcpConfig.S_serverScoreURL = "http://live.mobile.portal.example";
							}
						} else {
							AcpConfig.S_serverURL = "http://mobile.portal.example";
							AcpConfig.S_serverScoreURL = "http://live.mobile.portal.example";
						}
						SharedDataTool.setSharedData(context, "serverURL",
								AcpConfig.S_serverURL);
					}
				}
			}
		};
		NetHttpClient conn = new NetHttpClient();
		// Clearing both end stamps keeps results from an earlier run from affecting this
		// comparison.
		S_end1 = S_end2 = 0;
		S_time1 = System.currentTimeMillis();
		NetHttpParam p1 = new NetHttpParam(context, "http://open.portal.example",null, domainHandler,
				1);
		conn.addNet(p1);
		// Each start stamp is taken just before its own request is queued, so each elapsed time
		// covers only its own probe.
		S_time2 = System.currentTimeMillis();
		NetHttpParam p2 = new NetHttpParam(context, "http://mobile.portal.example",null,
				domainHandler, 2);
		conn.addNet(p2);
	}

	/**
	 * Returns the device id unless it is empty or contains nine zeros in a row; in that case it
	 * uses the Wi-Fi MAC address with the colons removed, and if that is also empty,
	 * UUIDTool.getUUID.
	 */
	public static String getImei(Context ct) {
		TelephonyManager tm = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei;
		if (tm.getDeviceId() == null) {
			imei = "";
		} else {
			imei = tm.getDeviceId();
		}
		if (imei.length() == 0 || imei.contains("000000000")) {
			// imei无效时改用MAC地址
			imei = "";
			WifiManager wifi = (WifiManager) ct.getSystemService(ct.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macStr = info.getMacAddress();
				if (macStr != null) {
					// Splitting on ":" and joining the parts turns "aa:bb:cc:dd:ee:ff" into
					// "aabbccddeeff".
					String[] macArray = macStr.split(":");
					StringBuffer macStrbuff = new StringBuffer();
					for (int i = 0; i < macArray.length; i++) {
						macStrbuff.append(macArray[i]);
					}
					imei = macStrbuff.toString();
				}
			}
		}
		if (!StringTool.isNotNull(imei)) {
			imei = UUIDTool.getUUID(ct);
		}

		return imei;
	}

	public static String getMacAddress(Context ct) {
		String macAddress = "";
		WifiManager wifi = (WifiManager) ct.getSystemService(ct.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			String macStr = info.getMacAddress();
			if (macStr != null) {
				macAddress = macStr;
			}
		}
		return macAddress;
	}

	/**
	 * 检测连接状态：是否连接，是否正常。
	 */
	public static boolean checkContected(Context ct) {
		ConnectivityManager cm = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();// 获取活动的NetworkInfo对象
		// A network that is still connecting also counts as connected.
		return info != null && info.isConnectedOrConnecting();
	}
}
