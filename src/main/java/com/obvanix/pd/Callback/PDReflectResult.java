/*
 * Turns the outcome of each SDK action (init, login, logout, pay, user center, the floating
 * user-center page load, customer service) into a JSON string and hands it to the one callback the
 * app registered. Each public method maps its ResultCode to a numeric code through PDMessage,
 * looks up the message text for that code, and builds the JSON with PDResultHandle. callBackResult
 * logs the string and forwards it to the stored OnPDHandleCallback. setHandleCallback must run
 * before any result is reported, because the callback starts as null.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.config.PDMessage;
import com.obvanix.utils.LogUtils.PDLog;

public class PDReflectResult {

	/**
	 * Static, so one callback serves the whole process; the latest setHandleCallback call replaces
	 * any earlier one.
	 */
	private static OnPDHandleCallback mHandleCallback = null;

	/**
	 * 初始化回调
	 */
	public static void callBackInit(ResultCode result) {
		int code = PDMessage.getInitCode(result);
		String msg = PDMessage.getContentByCode(code);
		String jsonString = PDResultHandle.getCommonResult(code, msg, "");
		callBackResult(jsonString);
	}

	/**
	 * 登录回调
	 */
	public static void callBackLogin(ResultCode result, Bundle presult) {
		int code = PDMessage.getLoginCode(result);
		String msg = PDMessage.getContentByCode(code);
		// Login passes the Bundle itself, so its token and userid become top-level JSON fields
		// instead of a data string.
		String jsonString = PDResultHandle.getLoginResult(code, msg, presult);
		callBackResult(jsonString);
	}

	/**
	 * 注销回调
	 */
	public static void callBackLogout(ResultCode result, Bundle presult) {
		int code = PDMessage.getLogoutCode(result);
		String msg = PDMessage.getContentByCode(code);
		// The Bundle's text form becomes the data field, and presult must not be null;
		// getCommonResult only parses data as JSON when that text starts with { or [.
		String jsonString = PDResultHandle.getCommonResult(code, msg,
				presult.toString());
		callBackResult(jsonString);
	}

	/**
	 * 支付回调
	 */
	public static void callBackPay(ResultCode result) {
		int code = PDMessage.getPayCode(result);
		String msg = PDMessage.getContentByCode(code);
		String jsonString = PDResultHandle.getPayResult(code, msg);
		callBackResult(jsonString);
	}

	/**
	 * 结果统一从这里走
	 */
	private static void callBackResult(String jsonString) {
		PDLog.d("callBackResult = " + jsonString);

		// Dereferenced without a check, so setHandleCallback must have been called first, normally
		// by PDManager.init.
		mHandleCallback.onCommonResult(jsonString);
	}

	/**
	 * 用户中心回调
	 */
	public static void callBackUserCenter(ResultCode result, Bundle presult) {
		int code = PDMessage.getUsercenterCode(result);
		String msg = PDMessage.getContentByCode(code);
		String jsonString = PDResultHandle.getCommonResult(code, msg,
				presult.toString());
		callBackResult(jsonString);
	}

	/**
	 * 悬浮窗用户中心页面加载回调
	 */
	public static void callBackUserInitCenter(ResultCode result, Bundle presult) {
		int code = PDMessage.getUserInitCenterCode(result);
		String msg = PDMessage.getContentByCode(code);
		String jsonString = PDResultHandle.getCommonResult(code, msg,
				presult.toString());
		callBackResult(jsonString);
	}

	/**
	 * 客服回调
	 */
	public static void callBackFAQ(ResultCode result, Bundle presult) {
		int code = PDMessage.getFAQCode(result);
		String msg = PDMessage.getContentByCode(code);
		String jsonString = PDResultHandle.getCommonResult(code, msg,
				presult.toString());
		callBackResult(jsonString);
	}

	public static void setHandleCallback(OnPDHandleCallback handleCallback) {
		mHandleCallback = handleCallback;
	}

}
