// Stand-in for the QQ login SDK (com.tencent.tauth), which no registry serves: only the members this project calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * QQ login: login() asks the QQ app for an authorisation; the app answers through
 * onActivityResult, whose data carries the reply JSON (access_token, expires_in, openid) in the
 * extra "key_response"; onActivityResultData hands it to the listener.
 */
public class Tencent {
	private static final int REQUEST_LOGIN = 0x5151;
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** The QQ app's authorisation screen (a stand-in name: the test or runner installs it). */
	public static final String QQ_AUTH_ACTIVITY = QQ_PACKAGE + ".AuthActivity";

	private final String appId;
	private final Context context;
	private String accessToken;
	private long expiresAt;
	private String openId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * Starts the QQ app's authorisation screen for a result; without the QQ app the listener
	 * gets an error at once. Returns 0 when started, -1 otherwise.
	 */
	public int login(Fragment fragment, String scope, IUiListener listener) {
		Intent intent = new Intent();
		intent.setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", scope);
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-6, "QQ app not installed", null));
			return -1;
		}
		fragment.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	/**
	 * Hands a login result to the listener. Returns false when the request code is not a QQ login.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		// a fragment's request code carries the fragment index in its upper 16 bits
		if ((requestCode & 0xffff) != REQUEST_LOGIN || listener == null) {
			return false;
		}
		String reply = data == null ? null : data.getStringExtra("key_response");
		if (resultCode != Activity.RESULT_OK || reply == null) {
			listener.onCancel();
			return true;
		}
		try {
			JSONObject json = new JSONObject(reply);
			int ret = json.optInt("ret", 0);
			if (ret != 0) {
				listener.onError(new UiError(ret, json.optString("msg"), reply));
			} else {
				listener.onComplete(json);
			}
		} catch (Exception e) {
			listener.onError(new UiError(-4, "bad reply", reply));
		}
		return true;
	}

	/** expires is the lifetime in seconds, as the login reply gives it. */
	public void setAccessToken(String token, String expires) {
		this.accessToken = token;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
