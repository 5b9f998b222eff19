/*
 * Stand-in for the UnionPay plugin's pay screen (the real plugin is not served by any registry).
 * It is a billing stand-in: it never takes money and answers UNPAID by default
 * ("fail" without a transaction number, "cancel" otherwise). Only a test's own call of
 * setAnswerPaid(true) makes it answer "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

	private static volatile boolean answerPaid = false;

	/** For tests only: true makes the screen answer "success" for an order with a transaction number. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String payResult;
		if (TextUtils.isEmpty(tn)) {
			payResult = "fail";
		} else if (answerPaid) {
			payResult = "success";
		} else {
			payResult = "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
