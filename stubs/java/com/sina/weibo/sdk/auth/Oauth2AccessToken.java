// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo access token: uid, access_token, refresh_token and expires_in (seconds) as the
 * authorisation bundle gives them; the expiry is kept as an absolute time in milliseconds.
 */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private String refreshToken = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = bundle.getString("uid", "");
		t.token = bundle.getString("access_token", "");
		t.refreshToken = bundle.getString("refresh_token", "");
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		return t;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
