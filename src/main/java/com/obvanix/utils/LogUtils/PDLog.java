/*
 * Writes SDK log lines under the tag PDSDK. d and i are dropped unless setIsDebug(true) was
 * called, while both e methods always write.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * SDK 日志。d 和 i 只在调试模式(setIsDebug)下输出，e 总是输出。
 */
public class PDLog {
	private static final String TAG = "PDSDK";
	/**
	 * Static, so one switch covers the whole process.
	 */
	private static boolean isDebug = false;

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	/** 文字、异常(带堆栈)或任意对象 */
	public static void e(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(TAG, String.valueOf(msg), (Throwable) msg);
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	/**
	 * Logs under the caller's tag instead of PDSDK.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
