/*
 * Static helpers for the float window: a shared bubble duration, the status bar height, the
 * overlay window type for the running Android version, and a per-user flag kept in private shared
 * preferences.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

/**
 * 悬浮窗工具类
 */
public class FloatWindowUtils {

	/**
	 * 气泡显示时长(毫秒)
	 */
	public static long tipsDuration = 5000L;

	private static final String PREFS_NAME = "pd_float_window";

	/**
	 * 状态栏高度,取不到时为0
	 */
	public static int getStatusBarHeight(Activity activity) {
		// getIdentifier returns 0 when the system has no such dimen, which gives the 0 fallback.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 悬浮窗类型: 8.0起只能用TYPE_APPLICATION_OVERLAY
	 */
	@SuppressWarnings("deprecation")
	public static int getWindowType() {
		// Android 8.0 (API 26) and later get TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return WindowManager.LayoutParams.TYPE_PHONE;
	}

	/**
	 * 记录用户的悬浮窗类型(按用户ID保存)
	 */
	public static void updateFloatWindowType(Context context, String userId, boolean type) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The user id is the key. A null id becomes the key "null", so all null ids share one
		// entry. apply writes the value in the background.
		prefs.edit().putBoolean(String.valueOf(userId), type).apply();
	}
}
