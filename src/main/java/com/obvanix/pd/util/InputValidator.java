/*
 * Each check needs the whole string to match the pattern, not just part of it.
 */
package com.obvanix.pd.util;

import java.util.regex.Pattern;

/**
 * 输入检查。null 一律不合格。
 */
public class InputValidator {
	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	/** 验证码：4 到 6 位数字 */
	private static final Pattern CODE = Pattern.compile("\\d{4,6}");
	/** 密码：6 到 20 位可见 ASCII 字符(不含空格) */
	private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,20}");
	/** 游客等帐号 id：4 到 32 位字母、数字或下划线 */
	private static final Pattern ACCOUNT_ID = Pattern.compile("\\w{4,32}");

	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isVerifyCode(String s) {
		return s != null && CODE.matcher(s).matches();
	}

	public static boolean isPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	/** 手机号、邮箱或帐号 id */
	public static boolean isAccount(String s) {
		// Tried in order; "user_01" fails as phone and email and passes as a 4–32 character
		// account id.
		return isPhone(s) || isEmail(s) || (s != null && ACCOUNT_ID.matcher(s).matches());
	}
}
