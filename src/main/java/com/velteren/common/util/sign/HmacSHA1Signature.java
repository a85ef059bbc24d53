/*
 * Signs text with HMAC-SHA1 and returns the digest as lowercase hex; the map overload first turns
 * the parameters into a sorted query string.
 */
package com.velteren.common.util.sign;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1签名，结果为小写十六进制（直接拼在url的sign参数后，不需要再编码）
 */
public class HmacSHA1Signature {

	private static final String HMAC_SHA1 = "HmacSHA1";

	/**
	 * 对字符串签名
	 * @param data 要签名的url或参数串
	 * @param key 签名密钥
	 * @return 十六进制签名，出错时为""
	 */
	public static String qianMing(String data, String key) {
		try {
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
			byte[] raw = mac.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : raw) {
				// Each of the 20 digest bytes becomes two hex digits, so a successful result is 40
				// characters; masking with 0xff gives the unsigned value 0 to 255.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 对参数表签名：按参数名排序，拼成 key1=value1&key2=value2 后签名
	 * （base、buzz、format得到的串与HttpParamTool.getJsonUrl相同）
	 * @param params 参数表
	 * @param key 签名密钥
	 * @return 十六进制签名，出错时为""
	 */
	public static String qianMing(HashMap<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by natural String order, so {b=2, a=1} signs "a=1&b=2". Values are
		// not URL-encoded, and a null value is written as "null".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return qianMing(sb.toString(), key);
	}
}
