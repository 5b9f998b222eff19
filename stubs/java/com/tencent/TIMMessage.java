// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: a list of elements.
 */
public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<TIMElem>();

	public int addElement(TIMElem elem) {
		elems.add(elem);
		return 0;
	}

	public int getElementCount() {
		return elems.size();
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}
}
