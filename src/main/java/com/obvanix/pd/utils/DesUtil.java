/*
 * Encrypts a string with DES and returns the cipher bytes as lowercase hex.
 */
package com.obvanix.pd.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密(ECB, PKCS5 填充)，结果为小写十六进制。密钥取 UTF-8 的前 8 个字节，不足补 0。
 * 用于验证码请求的签名 pdseq。
 */
public class DesUtil {
	private final Key key;

	public DesUtil(String strKey) throws Exception {
		byte[] src = strKey.getBytes("UTF-8");
		byte[] keyBytes = new byte[DESKeySpec.DES_KEY_LEN];
		// A longer key is cut to its first 8 bytes, and a 5-byte key fills bytes 0–4.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		key = new SecretKeySpec(keyBytes, "DES");
	}

	public String encrypt(String strIn) throws Exception {
		// A new Cipher each call keeps no cipher state between calls.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] out = cipher.doFinal(strIn.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : out) {
			// The & 0xff reads each byte as 0–255, so byte -1 prints "ff"; 10 input bytes pad to
			// 16, giving 32 hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
