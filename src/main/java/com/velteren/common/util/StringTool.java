/*
 * Static string helpers for empty checks, regex matching, UTF-8 URL encoding, display length and
 * number formatting.
 */
package com.velteren.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringTool {

	/**
	 * @return 不为null且去掉首尾空白后不为空时为true
	 */
	public static boolean isNotNull(String str) {
		// Text made only of whitespace counts as empty, so " " gives false.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * @return null或只含空白时为true
	 */
	public static boolean isNull(String str) {
		return !isNotNull(str);
	}

	/**
	 * text中是否有一段匹配正则regex（查找，不要求整串匹配）
	 */
	public static boolean contains(String regex, String text) {
		// contains and matchText do the same substring search, while matchingText requires the
		// whole text to match. For the regex "\\d+" and the text "a12", the first two give true
		// and matchingText gives false. The pattern is compiled again on each call.
		return Pattern.compile(regex).matcher(text).find();
	}

	/**
	 * 按UTF-8做URL编码
	 */
	public static String UTFCode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	/**
	 * 整个text是否匹配正则regex
	 */
	public static boolean matchingText(String regex, String text) {
		return Pattern.compile(regex).matcher(text).matches();
	}

	/**
	 * text中是否能找到匹配正则regex的一段
	 */
	public static boolean matchText(String regex, String text) {
		return Pattern.compile(regex).matcher(text).find();
	}

	/**
	 * 字符串长度：一个汉字算2，其他字符算1
	 */
	public static int getStringlength(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only the CJK Unified Ideographs block, U+4E00 to U+9FFF, counts double; for "ab中"
			// the result is 1 + 1 + 2 = 4.
			if (c >= '\u4e00' && c <= '\u9fff') {
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}

	/**
	 * 按格式格式化数字，如("0.00", 12.5)得"12.50"
	 */
	public static String formatNumber(String pattern, double number) {
		return new DecimalFormat(pattern).format(number);
	}
}
