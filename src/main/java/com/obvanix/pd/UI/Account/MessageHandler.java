/*
 * Runs dialog actions on the handler's thread by message code: 1 dismisses the dialog, 2 and 3
 * show the login spinner fragment with content_type 1002 or 1001 put into the shared arguments,
 * and other codes do nothing.
 */
package com.obvanix.pd.UI.Account;

import android.os.Handler;
import android.os.Message;

import com.obvanix.utils.LogUtils.PDLog;

class MessageHandler extends Handler {
	final ChangePasswordDialog dialog;

	MessageHandler(final ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// A failed dismiss is only logged.
			try {
				dialog.closeDialog();
			} catch (Exception e) {
				PDLog.e("网络请求异常");
			}
			break;
		case 2:
			dialog.arguments.putInt("content_type", 1002);
			((PDSDKMainActivity) ChangePasswordDialog.getHostActivity(dialog)).showFragment("PDSDKLoginFragmentSpinner", dialog.arguments);
			break;
		case 3:
			dialog.arguments.putInt("content_type", 1001);
			((PDSDKMainActivity) ChangePasswordDialog.getHostActivity(dialog)).showFragment("PDSDKLoginFragmentSpinner", dialog.arguments);
			break;
		}
	}
}
