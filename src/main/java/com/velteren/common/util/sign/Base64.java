package com.velteren.common.util.sign;

/**
 * Base64编码/解码
 */
public class Base64 {

	/**
	 * 编码
	 * @param data 原始字节
	 * @return Base64字节（不换行）
	 */
	public static byte[] encode(byte[] data) {
		// Uses the standard alphabet, with padding and no line breaks.
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * 解码
	 * @param data Base64文本
	 * @return 原始字节
	 */
	public static byte[] decode(String data) {
		// Throws IllegalArgumentException on characters outside the alphabet, including line
		// breaks.
		return java.util.Base64.getDecoder().decode(data);
	}
}
