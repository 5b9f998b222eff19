// Stand-in for the 360 game-centre SDK (com.qihoo.gamecenter.sdk.matrix), which no registry serves: only the members this project calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

/**
 * The 360 SDK's entry point. wxLoginCallback takes the intent WeChat delivered; execute runs
 * the function named by the intent's "function_code" and reports to the callback, if any, a
 * JSON string with that code. There is no 360 service here: the intents are kept for a caller
 * to look at.
 */
public class Matrix {
	public interface IDispatcherCallback {
		void onFinished(String data);
	}

	private static Intent lastWxLoginIntent;
	private static Intent lastExecuted;

	public static synchronized void wxLoginCallback(Intent intent) {
		lastWxLoginIntent = intent;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		synchronized (Matrix.class) {
			lastExecuted = intent;
		}
		if (callback != null) {
			callback.onFinished("{\"function_code\":" + intent.getIntExtra("function_code", 0) + "}");
		}
	}

	public static synchronized Intent getLastWxLoginIntent() {
		return lastWxLoginIntent;
	}

	public static synchronized Intent getLastExecuted() {
		return lastExecuted;
	}
}
