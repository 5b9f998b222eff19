/*
 * Reads the real-name flag from a server data object; a non-string value comes back as its text.
 */
package com.obvanix.pd.util;

import org.json.JSONObject;

/**
 * 实名认证标记
 */
public class CertificationUtils {

	/** 服务器数据里的 certification_flag；没有时为空串 */
	public static String getCertificationFlag(JSONObject data) {
		return data.optString("certification_flag");
	}
}
