/*
 * Stand-in for the Alipay client SDK's PayTask (the real SDK is not served by any registry).
 * It is a billing stand-in: it never takes money and answers UNPAID by default
 * (4000 when the order string lacks an order number or amount, 6001 "cancelled" otherwise).
 * Only a test's own call of setAnswerPaid(true) makes it answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean answerPaid = false;

	/** For tests only: true makes pay() answer 9000 for a well-formed order. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the signed order string made by the billing server (key=value pairs joined by '&')
	 * and answers in the form resultStatus={...};memo={...};result={...}.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> order = new LinkedHashMap<String, String>();
		if (orderInfo != null) {
			for (String pair : orderInfo.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					order.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		String tradeNo = order.get("out_trade_no");
		String amount = order.get("total_fee");
		if (activity == null || tradeNo == null || tradeNo.isEmpty() || amount == null || amount.isEmpty()) {
			return "resultStatus={4000};memo={order is not valid};result={}";
		}
		if (!answerPaid) {
			return "resultStatus={6001};memo={user cancelled};result={}";
		}
		return "resultStatus={9000};memo={};result={\"out_trade_no\":\"" + tradeNo + "\",\"total_fee\":\"" + amount + "\"}";
	}
}
