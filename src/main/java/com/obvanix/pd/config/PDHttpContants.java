/*
 * Relative server paths are grouped by feature. Full addresses are built by passing a path to
 * PDHttpEndpoints.getUrl. getPayCreateURL appends an app key and a pay type to the order-creation
 * path. PD_AGREEMENT_URL is a mutable static, copied from PDHttpEndpoints.AGREEMENT_URL when this
 * class is initialized.
 */
package com.obvanix.pd.config;

/**
 * Paths on the account server and the keys that sign code requests. The base address is
 * PDHttpEndpoints', so both request layers reach the same server.
 */
public class PDHttpContants {

	/** 验证码请求签名的第一把密钥(DES, 8字节) */
	public static final String PHONEKEY1 = "pdphone1";
	public static final String EMAILKEY1 = "pdemail1";

	/* 登录 */
	public static final String PD_LOGIN_URL = "/account/login";
	/**
	 * Each path starts with "/" and is used only through getURL or the pay helpers, which prefix
	 * the base address.
	 */
	public static final String PD_AUTO_LOGIN_URL = "/account/autologin";
	public static final String PD_GUEST_RECODE_URL = "/account/guestlogin";
	public static final String PD_OPEN_LOGIN_URL = "/account/openlogin";

	/* 注册 */
	public static final String PD_REGIST_DEVICE_URL = "/account/register/device";
	public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/account/register/email";
	public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/account/register/phonecode";
	public static final String PD_REGIST_PHONE_URL = "/account/register/phone";

	/* 找回密码 */
	public static final String PD_RETIEVE_EMAIL_SENDEMAIl_URL = "/account/retrieve/email";
	public static final String PD_RETIEVE_SEND_MSG_URL = "/account/retrieve/code";
	public static final String PD_RETIEVE_RESET_URL = "/account/retrieve/reset";

	/* 用户中心 */
	public static final String PD_USER_CENTER_GET_INFO_URL = "/center/info";
	public static final String PD_USER_CENTER_BIND_PHONE_CODE_URL = "/center/phone/bindcode";
	public static final String PD_USER_CENTER_BIND_PHONE_URL = "/center/phone/bind";
	public static final String PD_USER_CENTER_REBIND_PHONE_CODE_URL = "/center/phone/rebindcode";
	public static final String PD_USER_CENTER_REBIND_PHONE_URL = "/center/phone/rebind";
	public static final String PD_USER_CENTER_BIND_EMAIL_URL = "/center/email/bind";
	public static final String PD_USER_CENTER_REBIND_EMAIL_URL = "/center/email/rebind";
	public static final String PD_USER_CENTER_SEND_EMAIL_URL = "/center/email/send";
	public static final String PD_USER_CENTER_CHANGE_PASSWORD_URL = "/center/password";

	/* 悬浮窗气泡 */
	public static final String PD_FLOAT_POP_URL = "/float/pop";

	/* 支付 */
	public static final String PD_PAY_URL = "/pay/order";
	/**
	 * Ends in "/" because getPayCreateURL appends the app key and type directly.
	 */
	public static final String PD_PAY_CREATE_URL = "/pay/";

	/** 用户协议页(用户中心地址下) */
	static final String PD_AGREEMENT_PATH = "/agreement.html";
	/** 用户协议页，PDHttpEndpoints.init 时按用户中心地址生成 */
	public static String PD_AGREEMENT_URL = PDHttpEndpoints.AGREEMENT_URL;

	/**
	 * Every full address goes through PDHttpEndpoints.getUrl, so a base change there applies to
	 * all paths here.
	 */
	public static String getURL(String path) {
		return PDHttpEndpoints.getUrl(path);
	}

	public static String getPayURL() {
		return PDHttpEndpoints.getUrl(PD_PAY_URL);
	}

	/** type: unionpay, alipay or wechatpay */
	public static String getPayCreateURL(String appKey, String type) {
		// For example, appKey "k1" and type "alipay" give the path "/pay/k1/alipay", which is then
		// joined to the base address.
		return PDHttpEndpoints.getUrl(PD_PAY_CREATE_URL + appKey + "/" + type);
	}
}
