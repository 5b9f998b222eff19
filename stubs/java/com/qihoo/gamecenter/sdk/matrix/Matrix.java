// Stand-in for the 360 game-centre SDK (com.qihoo.gamecenter.sdk.matrix), which no registry serves: only the members this project calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

/**
 * The 360 SDK's entry point, as the qihu WeChat entry calls it: the intent WeChat delivered goes
 * to wxLoginCallback and to execute (with no callback). There is no 360 service here to hand it
 * on to, so both return at once and the WeChat handling that follows runs as it would.
 */
public class Matrix {
	/** The type of execute's result receiver; the project passes none. */
	public interface Callback {
	}

	public static void wxLoginCallback(Intent intent) {
	}

	public static void execute(Context context, Intent intent, Callback callback) {
	}
}
