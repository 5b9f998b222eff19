// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

/**
 * One element of a message.
 */
public class TIMElem {
	protected TIMElemType type;

	public TIMElemType getType() {
		return type;
	}
}
