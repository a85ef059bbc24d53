/*
 * Reply of the secret key service, plus helpers that give its URL on the current server and the
 * signed POST body to send there.
 */
package com.velteren.common.util.sign;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.http.HttpParamTool;

/**
 * 密钥接口的返回：{"ro":{...},"isrsa":"1","key":"公钥"}
 */
public class SKeyBean extends BaseBean {

	/** 密钥接口 */
	public static final String G_keyUrl = "/support/secretKey.do";

	/** "1"时key为RSA公钥 */
	public String isrsa;
	/** Base64编码的公钥 */
	public String key;

	/**
	 * @return 密钥接口地址
	 */
	public static String getKeyUrl() {
		// Built from S_serverURL at call time, so it follows any later server change.
		return AcpConfig.S_serverURL + G_keyUrl;
	}

	/**
	 * @return POST内容：带签名的base参数（base=...&format=json&sign=...）
	 */
	public static String getPostKeyUrl() {
		return HttpParamTool.getPostResultUrl(null);
	}
}
