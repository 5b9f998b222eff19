/*
 * Receives the reply to a guest login request made for an email registration dialog. On success,
 * it closes the activity's message fragment and passes the reply's data as text to
 * EmailRegisterDialog.handleGuestLoginData. On failure, it logs the error, passes it to
 * handleGuestLoginFailure, which may open phone registration, and only then closes the message
 * fragment.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.utils.LogUtils.PDLog;

class GuestLoginHandler implements AccountApi.TypedCallback{
	final EmailRegisterDialog dialog;
	
	GuestLoginHandler(EmailRegisterDialog dialog){
		this.dialog = dialog;
	}

	public void handleSuccess(int code, ApiResponse data) {
		PDLog.i("guest login success");
		((PDSDKMainActivity) EmailRegisterDialog.getAttachedActivity(this.dialog)).dismissMessageFragment();
		EmailRegisterDialog.handleGuestLoginData(this.dialog, data.getData().toString());
	}

	@Override
	public void onFailed(int code, String message, Object object) {
		PDLog.e("guest login failed " + code + " " + message);
		EmailRegisterDialog.handleGuestLoginFailure(dialog,code,message,object);
		((PDSDKMainActivity) EmailRegisterDialog.getAttachedActivity(this.dialog)).dismissMessageFragment();
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onSuccess(int code, Object data) {
		// data must be an ApiResponse whose getData() is not null; otherwise handleSuccess throws
		// before anything is reported.
		handleSuccess(code, (ApiResponse) data);
	}

}
