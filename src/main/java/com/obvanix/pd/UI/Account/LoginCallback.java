/*
 * Receives the result of a login request: a success passes the reply data, as a JSON string, to
 * handleLoginResult, and a failure first marks the shared arguments with content_type 1002.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.utils.LogUtils.PDLog;

class LoginCallback implements AccountApi.TypedCallback {
	final ChangePasswordDialog dialog;

	LoginCallback(final ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(int resultCode, Object obj) {
		onLoginSuccess(resultCode, (ApiResponse) obj);
	}

	public void onLoginSuccess(int resultCode, ApiResponse res) {
		PDLog.i("login success");
		ChangePasswordDialog.handleLoginResult(dialog, res.getData().toString());
	}

	public void onFailed(int errorCode, String errorMessage, Object data) {
		PDLog.e("login failed " + " " + errorCode + " " + errorMessage);
		ChangePasswordDialog.getLoginArguments(dialog)
				.putInt("content_type", 1002);
		// Only error 10112208 opens the activation fragment with those arguments; any other code
		// leaves just the marked arguments and the log line.
		switch (errorCode) {
		case 10112208:
			((PDSDKMainActivity) ChangePasswordDialog.getHostActivity(dialog)).showFragment("PDSDKActivitionFragment",
					ChangePasswordDialog.getLoginArguments(dialog));
			break;
		default:
			break;
		}
	}
}
