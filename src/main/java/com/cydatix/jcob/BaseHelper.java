package com.cydatix.jcob;

import org.json.JSONObject;

/**
 * 连连支付的辅助方法
 * 
 */
public class BaseHelper {

	/**
	 * 字符串转 JSONObject，不是 JSON 时返回空的 JSONObject
	 */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
