/*
 * Stores the four Weibo token fields in one private SharedPreferences file and rebuilds an
 * Oauth2AccessToken from them. Write and read share the key names below, so renaming one loses
 * saved tokens.
 */
package com.obvanix.pd.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存 Weibo 授权所得的 token，下次分享时取回。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "pd_weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * A null token is not written.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Returning early keeps any token saved before untouched.
		if (null == token) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes the preferences synchronously before returning.
		editor.commit();
	}

	/**
	 * Before any write this gives a token whose fields are empty.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// Each field falls back to "" or 0 when its key is absent, so an unsaved token has expiry
		// time 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
