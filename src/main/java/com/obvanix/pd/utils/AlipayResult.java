/*
 * Pulls resultStatus out of the Alipay result string with one regular expression.
 */
package com.obvanix.pd.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果解析
 * 结果串形如 resultStatus={9000};memo={...};result={...}，
 * 每项的值在花括号内，值里可以有分号或花括号。
 */
public class AlipayResult {

	/** 一项：名字={值}，值止于下一项的开头或串尾 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String raw;
	private String resultStatus;

	public AlipayResult(String raw) {
		this.raw = raw;
	}

	/** 解析结果串；为空或没有resultStatus时它保持为null */
	public void parse() {
		if (raw == null) {
			return;
		}
		// With the example string resultStatus={9000};memo={a;b};result={x}, the lazy value stops
		// only at a "}" followed by ";name={" or the end, so memo keeps "a;b" and group 2 of the
		// first item is "9000".
		Matcher matcher = ITEM.matcher(raw.trim());
		while (matcher.find()) {
			// Other items are skipped; if resultStatus appears twice, the last one wins.
			if ("resultStatus".equals(matcher.group(1))) {
				resultStatus = matcher.group(2);
			}
		}
	}

	/** 9000 成功，8000 结果确认中，其他为失败或取消 */
	public String getResultStatus() {
		return resultStatus;
	}
}
