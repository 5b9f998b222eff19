// Stand-in for the TalkingData ad-tracking SDK (com.tendcloud.appcpa), which no registry serves: only the members this project calls.
package com.tendcloud.appcpa;

import android.content.Context;

/**
 * Starts the tracking session for an app id and channel id. There is no tracking service here:
 * the session is recorded so that a caller can see it started and with which app id.
 */
public class TalkingDataAppCpa {
	private static boolean started;
	private static String appId;

	public static synchronized void init(Context context, String appId, String channelId) {
		if (context == null || appId == null || appId.length() == 0) {
			throw new IllegalArgumentException("TalkingData needs a context and an app id");
		}
		TalkingDataAppCpa.appId = appId;
		started = true;
	}

	public static synchronized boolean isStarted() {
		return started;
	}

	public static synchronized String getAppId() {
		return appId;
	}
}
