// Stand-in for the Tencent IM plugin's callback handle (com.tencent.qcloud.utils), which no registry serves: only the members this project calls.
package com.tencent.qcloud.utils;

/**
 * The customer-service page tells the IM side, through callBackImStart, that it has loaded and
 * the IM session may start. There is no IM service here to start: the number of calls and the
 * last message are kept.
 */
public class IMCallbackHandle {
	private static int startCount;
	private static String lastMessage;

	public static synchronized void callBackImStart(String message) {
		startCount++;
		lastMessage = message;
	}

	public static synchronized int getStartCount() {
		return startCount;
	}

	public static synchronized String getLastMessage() {
		return lastMessage;
	}
}
