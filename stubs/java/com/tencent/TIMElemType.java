// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

/**
 * The kinds of message element.
 */
public enum TIMElemType {
	Text
}
