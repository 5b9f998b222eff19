/*
 * Reads the device's ANDROID_ID and keeps the game's appkey in a static field.
 */
package com.obvanix.utils.SystemUtils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class SystemUtils {
	/**
	 * Static, so the last value set holds for the whole process.
	 */
	private static String appkey;

	/** 设备标识(ANDROID_ID)；取不到时为空串 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 记下当前游戏的 appkey(PDManager.init) */
	public static void setAppkey(String key) {
		appkey = key;
	}
}
