package com.obvanix.pd.config;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * The account server's base addresses, shared by both request layers (PDHttpContants builds its
 * URLs here too). customDomain / customCenter (PDManager.setLoginDomain / setLogincenter) win;
 * otherwise init picks the base by debug mode: debug reads debug_account_url / debug_center_url
 * from assets common.properties, release uses the live hosts.
 */
public class PDHttpEndpoints {

	private static final String RELEASE_DOMAIN = "http://account.example";
	private static final String RELEASE_CENTER = "http://member.example";
	private static final String DEBUG_DOMAIN = "http://accounttest.example:9080";

	/** 帐号服务器地址，设置后代替默认地址 */
	public static String customDomain;
	/** 用户中心地址，设置后代替默认地址 */
	public static String customCenter;

	private static String domain = RELEASE_DOMAIN;
	private static String center = RELEASE_CENTER;

	public static final String loginUrl = PDHttpContants.PD_LOGIN_URL;
	public static final String autoLoginUrl = PDHttpContants.PD_AUTO_LOGIN_URL;
	public static final String openLoginUrl = PDHttpContants.PD_OPEN_LOGIN_URL;
	public static final String guestRecordUrl = PDHttpContants.PD_GUEST_RECODE_URL;
	public static final String userCenterRebindPhoneCodeUrl = PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL;

	/** 用户协议页，init 时按用户中心地址生成 */
	public static String AGREEMENT_URL = RELEASE_CENTER + PDHttpContants.PD_AGREEMENT_PATH;

	public static void init(Context context) {
		boolean debug = PDManager.getInstance().getPdInfo().getDebugMoudle();
		domain = RELEASE_DOMAIN;
		center = RELEASE_CENTER;
		if (debug) {
			String account = PropertiesUtil.getCommPro(context, "debug_account_url");
			String centerUrl = PropertiesUtil.getCommPro(context, "debug_center_url");
			domain = account != null ? account : DEBUG_DOMAIN;
			center = centerUrl != null ? centerUrl : domain;
		}
		AGREEMENT_URL = PDHttpContants.PD_AGREEMENT_URL = getUserCenter() + PDHttpContants.PD_AGREEMENT_PATH;
	}

	public static String getDomain() {
		return TextUtils.isEmpty(customDomain) ? domain : customDomain;
	}

	public static String getUrl(String path) {
		return getDomain() + path;
	}

	public static String getUserCenter() {
		return TextUtils.isEmpty(customCenter) ? center : customCenter;
	}
}
