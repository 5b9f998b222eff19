// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

/**
 * A text element.
 */
public class TIMTextElem extends TIMElem {
	private String text = "";

	public TIMTextElem() {
		type = TIMElemType.Text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
