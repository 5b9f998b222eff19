// Stand-in for the Tencent IM plugin's callback handle (com.tencent.qcloud.utils), which no registry serves: only the members this project calls.
package com.tencent.qcloud.utils;

/**
 * The customer-service page tells the IM side, through callBackImStart, that it has loaded and
 * the IM session may start. The IM side registers an ImStartListener to hear it; the number of
 * calls and the last message are kept.
 */
public class IMCallbackHandle {
	public interface ImStartListener {
		void onImStart(String message);
	}

	private static ImStartListener listener;
	private static int startCount;
	private static String lastMessage;

	public static void setImStartListener(ImStartListener l) {
		listener = l;
	}

	public static synchronized void callBackImStart(String message) {
		startCount++;
		lastMessage = message;
		if (listener != null) {
			listener.onImStart(message);
		}
	}

	public static synchronized int getStartCount() {
		return startCount;
	}

	public static synchronized String getLastMessage() {
		return lastMessage;
	}
}
