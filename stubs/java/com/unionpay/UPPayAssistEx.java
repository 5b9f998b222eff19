/*
 * Stand-in for the UnionPay client plugin's UPPayAssistEx (the real SDK is not served by any
 * registry). startPay opens the stand-in pay screen com.unionpay.uppay.PayActivity for a result;
 * the answer comes back to the caller's onActivityResult with the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NOT_FOUND = -1;

	/** Request code the pay screen's result comes back with (the caller goes by its "pay_result"). */
	private static final int REQUEST_CODE = 0x5550;

	/**
	 * @param tn   the transaction number the billing server got for the order
	 * @param mode "00" live, "01" test
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		if (activity == null) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}
}
