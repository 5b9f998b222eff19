/*
 * Handles the reply to a WeChat nickname request: on success it saves the account under the name
 * wechat_ plus the nickname, with the token and user id already stored in the dialog, then reports
 * a successful login to the game; a failed request or any exception reports a failed login
 * carrying the token string errorToken.
 */
package com.obvanix.pd.UI.Account;

import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

class WeixinNickCallback implements AccountApi.TypedCallback {
	/**
	 * The dialog is reached through this handler's dialog field rather than held directly.
	 */
	final MessageHandler handler;
	
	WeixinNickCallback(final MessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onSuccess(int resultCode, Object obj) {
		onNickSuccess(resultCode, (JSONObject) obj);
	}

	public void onNickSuccess(int resultCode, JSONObject rstData) {
		PDLog.i("weixin request nick success");
		try {
			// getString throws when nickname is missing, which lands in the catch and reports a
			// failure without saving anything.
			String nick = rstData.getString("nickname");
			
			Bundle bundle = new Bundle();
			bundle.putString("token", ChangePasswordDialog.getToken(handler.dialog));
			bundle.putString("userid", ChangePasswordDialog.getUserId(handler.dialog));
			// The account is saved before the success callback, so an exception in saveAccount
			// reports only the failure below.
			// 登录成功以后的操作
			AccountDatabase.getInstance().saveAccount("wechat_" + nick, ChangePasswordDialog.getToken(handler.dialog),
					ChangePasswordDialog.getUserId(handler.dialog), "ACCOUNT", "wx_acc_type");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	public void onFailed(int errorCode, String errorMessage, Object data) {
		PDLog.e("weixin request nick failed " + errorCode + " " + errorMessage);
		Bundle bundle = new Bundle();
		bundle.putString("token", "errorToken");
		PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
	}
}
