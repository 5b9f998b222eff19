package com.obvanix.pd.utils;

import java.security.MessageDigest;

public class EncryptionUtils {

	/**
	 * 把字符串进行MD5加密
	 */
	public static String getMd5Digest(String strBefore) {
		String s = "";
		try {
			int j; // Loop variable declarations
			StringBuffer result = new StringBuffer();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strBefore.getBytes("UTF-8"));
			byte[] b = md5.digest();
			for (int i = 0; i < b.length; i++) { // Loop through digest
				j = b[i] & 0xFF; // Get byte, expand to int
				int h = j >>> 4; // Get high-order hex digit
				int l = j & 0x0F; // Get low-order hex digit
				result.append((char) (h + (h < 10 ? '0' : 'W'))); // Append hex characters to result
				result.append((char) (l + (l < 10 ? '0' : 'W')));
			}
			s = result.toString();
		} catch (Exception e) {
			// do nothing.
		}
		return s;
	}

}
