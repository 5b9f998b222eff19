/*
 * Shows short Toasts from a string or a string resource.
 */
package com.obvanix.pd.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息(Toast)
 */
public class MessageUtils {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** resId: 字符串资源 id */
	public static void showMessage(Context context, int resId) {
		// This overload expects a string resource id, as Toast.makeText resolves it.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
