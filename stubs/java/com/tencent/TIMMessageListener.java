// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

import java.util.List;

/**
 * Receives new messages; returns true when it consumed them (later listeners are then skipped).
 */
public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
