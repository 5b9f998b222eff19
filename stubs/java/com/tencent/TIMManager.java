// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the message listeners. There is no IM service here: deliverNewMessages plays the part of
 * the service pushing received messages, handing them to each listener in the order added until
 * one returns true.
 */
public class TIMManager {
	private static final TIMManager INSTANCE = new TIMManager();
	private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	public void addMessageListener(TIMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Signs in to the IM service. The user signature comes from the project's own server
	 * (UrlParser.CS_LOGIN); with no IM service here, any non-empty identifier and signature sign in.
	 */
	public void login(String identifier, String userSig, TIMCallBack callBack) {
		if (identifier == null || identifier.length() == 0 || userSig == null || userSig.length() == 0) {
			callBack.onError(6017, "invalid identifier or user signature");
			return;
		}
		callBack.onSuccess();
	}

	public void deliverNewMessages(List<TIMMessage> msgs) {
		for (TIMMessageListener l : listeners) {
			if (l.onNewMessages(msgs)) {
				break;
			}
		}
	}
}
