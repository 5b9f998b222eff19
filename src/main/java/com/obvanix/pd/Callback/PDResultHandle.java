/*
 * Builds the JSON result strings that PDReflectResult sends to the app, each holding state_code
 * and message. The common form adds a data field and the login form adds token and userid. Any
 * exception is logged, and the object built so far is still returned.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDResultHandle {

	/**
	 * 通用结果数据结构
	 */
	public static String getCommonResult(int code, String msg, String data) {

		JSONObject jsonResult = null;
		try {
			jsonResult = new JSONObject();
			jsonResult.put("state_code", code);
			jsonResult.put("message", msg);
			// data must not be null. Text such as "[1,2]" is embedded as a real array and "{...}"
			// as a nested object, while any other text is stored as a plain string. If parsing
			// fails, the result keeps state_code and message but has no data.
			if (data.startsWith("{")) {
				jsonResult.put("data", new JSONObject(data));
			} else if (data.startsWith("[")) {
				jsonResult.put("data", new JSONArray(data));
			} else {
				jsonResult.put("data", data);
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return jsonResult.toString();
	}

	/**
	 * 登录结果数据结构
	 */
	public static String getLoginResult(int code, String msg, Bundle channelData) {
		JSONObject jsonResult = null;
		try {
			jsonResult = new JSONObject();
			jsonResult.put("state_code", code);
			jsonResult.put("message", msg);
			// A null Bundle gives a result with only state_code and message.
			if (channelData != null) {
				jsonResult.put("token", channelData.getString("token"));
				jsonResult.put("userid", channelData.getString("userid"));
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return jsonResult.toString();
	}

	/**
	 * 支付结果数据结构
	 */
	public static String getPayResult(int code, String msg) {
		JSONObject jsonResult = null;
		try {
			jsonResult = new JSONObject();
			jsonResult.put("state_code", code);
			jsonResult.put("message", msg);
		} catch (Exception e) {
			PDLog.e(e);
		}
		return jsonResult.toString();
	}

}
