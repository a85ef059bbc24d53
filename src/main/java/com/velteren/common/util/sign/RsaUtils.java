/*
 * Encrypts text with an RSA public key given as Base64 X.509 data and returns Base64 ciphertext;
 * RsaPublicKey holds the key the server sent.
 */
package com.velteren.common.util.sign;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RsaUtils {

	/** 服务器下发的公钥（X.509格式的Base64文本） */
	public static String RsaPublicKey;

	/**
	 * 用公钥加密
	 * @param text 明文（UTF-8）
	 * @param publicKey Base64编码的X.509公钥
	 * @return Base64编码的密文
	 * @throws Exception 公钥无效或加密失败
	 */
	public static String encryptByPublicKey(String text, String publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
		// Android上"RSA"默认不填充，这里写明PKCS1
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// With PKCS#1 padding, a single doFinal accepts at most the key size in bytes minus 11, so
		// longer text makes it throw.
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		return new String(Base64.encode(encrypted), "UTF-8");
	}
}
