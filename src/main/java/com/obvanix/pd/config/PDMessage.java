/*
 * Turns a ResultCode into the int state code reported to the game, and turns a state code into its
 * display text. Each getXxxCode method is a fixed map from ResultCode to two codes, or three for
 * pay, and getContentByCode is the reverse lookup to text.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.Callback.ResultCode;

/**
 * State codes handed to OnPDHandleCallback, and their text. The game side reads 100-105 and
 * 108-110; the user centre, FAQ and user-init-centre codes are reported beside them.
 */
public class PDMessage {

	/**
	 * The codes run without a gap from 100 to 114; every constant has its own case in
	 * getContentByCode, so a new code needs a case there too.
	 */
	private static final int INIT_SUCCESS = 100;
	private static final int INIT_FAIL = 101;
	private static final int LOGIN_SUCCESS = 102;
	private static final int LOGIN_FAIL = 103;
	private static final int LOGOUT_SUCCESS = 104;
	private static final int LOGOUT_FAIL = 105;
	private static final int USERCENTER_SUCCESS = 106;
	private static final int USERCENTER_FAIL = 107;
	private static final int PAY_SUCCESS = 108;
	private static final int PAY_FAIL = 109;
	private static final int PAY_CANCEL = 110;
	private static final int USER_INIT_CENTER_SUCCESS = 111;
	private static final int USER_INIT_CENTER_FAIL = 112;
	private static final int FAQ_SUCCESS = 113;
	private static final int FAQ_FAIL = 114;

	/**
	 * 初始化
	 */
	public static int getInitCode(ResultCode result) {
		// Anything other than RESULT_CODE_SUCCESS, cancel included, is reported as INIT_FAIL
		// (101); the same two-way split holds for login, logout, user centre, user-init-centre and
		// FAQ.
		return result == ResultCode.RESULT_CODE_SUCCESS ? INIT_SUCCESS : INIT_FAIL;
	}

	/**
	 * 登录
	 */
	public static int getLoginCode(ResultCode result) {
		return result == ResultCode.RESULT_CODE_SUCCESS ? LOGIN_SUCCESS : LOGIN_FAIL;
	}

	/**
	 * 注销
	 */
	public static int getLogoutCode(ResultCode result) {
		return result == ResultCode.RESULT_CODE_SUCCESS ? LOGOUT_SUCCESS : LOGOUT_FAIL;
	}

	/**
	 * 支付：成功、失败、取消各有其码
	 */
	public static int getPayCode(ResultCode result) {
		// Pay is the only three-way map: success gives 108, RESULT_CODE_CANCEL gives 110, and
		// every other result, null included, gives 109.
		if (result == ResultCode.RESULT_CODE_SUCCESS) {
			return PAY_SUCCESS;
		}
		if (result == ResultCode.RESULT_CODE_CANCEL) {
			return PAY_CANCEL;
		}
		return PAY_FAIL;
	}

	/**
	 * 用户中心
	 */
	public static int getUsercenterCode(ResultCode result) {
		return result == ResultCode.RESULT_CODE_SUCCESS ? USERCENTER_SUCCESS : USERCENTER_FAIL;
	}

	/**
	 * 悬浮窗用户中心页面加载
	 */
	public static int getUserInitCenterCode(ResultCode result) {
		return result == ResultCode.RESULT_CODE_SUCCESS ? USER_INIT_CENTER_SUCCESS : USER_INIT_CENTER_FAIL;
	}

	/**
	 * 客服
	 */
	public static int getFAQCode(ResultCode result) {
		return result == ResultCode.RESULT_CODE_SUCCESS ? FAQ_SUCCESS : FAQ_FAIL;
	}

	/**
	 * Text for a state code; an unknown code gives "".
	 */
	public static String getContentByCode(int code) {
		// Example: getPayCode(RESULT_CODE_CANCEL) returns 110, and getContentByCode(110) returns
		// "支付取消"; a code outside 100–114 falls to the default case.
		switch (code) {
		case INIT_SUCCESS:
			return "初始化成功";
		case INIT_FAIL:
			return "初始化失败";
		case LOGIN_SUCCESS:
			return "登录成功";
		case LOGIN_FAIL:
			return "登录失败";
		case LOGOUT_SUCCESS:
			return "注销成功";
		case LOGOUT_FAIL:
			return "注销失败";
		case USERCENTER_SUCCESS:
			return "用户中心成功";
		case USERCENTER_FAIL:
			return "用户中心失败";
		case PAY_SUCCESS:
			return "支付成功";
		case PAY_FAIL:
			return "支付失败";
		case PAY_CANCEL:
			return "支付取消";
		case USER_INIT_CENTER_SUCCESS:
			return "用户中心加载完成";
		case USER_INIT_CENTER_FAIL:
			return "用户中心加载失败";
		case FAQ_SUCCESS:
			return "打开客服";
		case FAQ_FAIL:
			return "打开客服失败";
		default:
			return "";
		}
	}
}
