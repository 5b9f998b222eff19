/*
 * Receives WeChat SDK callbacks for login authorization and message sharing, and finishes itself
 * after each response or request. onCreate, or onNewIntent when the activity is reused, passes the
 * intent to the SDK, which then calls onReq or onResp. A successful login swaps the authorization
 * code with the server for a token, a user id and open credentials. It then uses the open
 * credentials to fetch a nickname before it reports success and saves the account. Share results
 * go to a static callback, which must be set through setMypdShareCallback before a share starts.
 * Login outcomes also send message 2 to PDSDKMainActivity's handler.
 */
package com.obvanix.qqh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Static, because the SDK creates this activity itself, so the caller cannot hand the callback
	 * to an instance.
	 */
	private static PDShareCallback mypdShareCallback;

	public static void setMypdShareCallback(PDShareCallback mypdShareCallback) {
		WXEntryActivity.mypdShareCallback = mypdShareCallback;
	}

	public PDShareCallback getMypdShareCallback() {
		return mypdShareCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If creating the API or reading the key throws, the error is logged and the activity
			// closes without handling the intent, so no callback is delivered.
			api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent() to the newest intent. The null check covers the case where onCreate
		// failed before api was set.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		}
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String result = "";
		// Both the command type and the Resp class must match before an auth result is handled.
		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if (baseResp instanceof SendAuth.Resp) {
				final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						Bundle bundle = new Bundle();
						// Cancelling is reported as a failure, with the placeholder "errorToken"
						// in the bundle instead of a real token.
						bundle.putString("token", "errorToken");
						PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
						Message msg1 = new Message();
						msg1.what = 2;
						PDSDKMainActivity.instance.handler.sendMessage(msg1);
						break;
					case BaseResp.ErrCode.ERR_OK:
						// resp.code is the temporary authorization code, and "weixin" names the
						// provider to the server.
						AccountApi.loginWithOpenId(WXEntryActivity.this, "weixin", resp.code, new HttpApi.Callback<ApiResponse>() {

							@Override
							public void onSuccess(int code, ApiResponse apiResponse) {
								PDLog.i("weixin open login success");
								try {
									// getString throws if any of the four keys is missing, which
									// sends control to the catch below and reports failure.
									JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
									final String token = jsonObject.getString("token");
									final String userId = jsonObject.getString("userid");
									final String open_id = jsonObject.getString("open_id");
									final String open_token = jsonObject.getString("open_token");

									AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, open_id, open_token, new HttpApi.Callback<JSONObject>() {

										@Override
										public void onStart() {
										}

										@Override
										public void onSuccess(int code, JSONObject userInfo) {
											PDLog.i("weixin request nick success");
											try {
												String nickname = userInfo.getString("nickname");

												Bundle bundle = new Bundle();
												bundle.putString("token", token);
												bundle.putString("userid", userId);
												// Success is reported first, and the account is then
												// saved under the nickname with a "wechat_" prefix.
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

												AccountDatabase.getInstance().saveAccount("wechat_" + nickname, token, userId, "ACCOUNT", "wx_acc_type");

											} catch (Exception e) {
												// Reached if the user info has no nickname, or if
												// reporting or saving throws after success was
												// already sent.
												Bundle bundle = new Bundle();
												bundle.putString("token", "errorToken");
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
											}
										}

										@Override
										public void onFailed(int httpCode, String message) {
											PDLog.e("weixin request nick failed " + httpCode + " " + message);
											Bundle bundle = new Bundle();
											bundle.putString("token", "errorToken");
											PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
										}
									});
								} catch (Exception e) {
									PDLog.e("登录失败，解析json异常");
									PDLog.e(e);
									Bundle bundle = new Bundle();
									bundle.putString("token", "errorToken");
									PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
								}

								// Runs as soon as fetchWeChatUserInfo returns, whether or not its
								// callback has fired. It also runs after the parse-failure path.
								Message msg = new Message();
								msg.what = 2;
								PDSDKMainActivity.instance.handler.sendMessage(msg);
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailed(int code, String errorMessage) {
								PDLog.e("weixin open login failed " + code + " " + errorMessage);
								Bundle bundle = new Bundle();
								bundle.putString("token", "errorToken");
								PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

								Message msg = new Message();
								msg.what = 2;
								PDSDKMainActivity.instance.handler.sendMessage(msg);
							}
						});
						break;
					default:
						// Any other error code reports failure with an empty bundle, with no
						// "token" key at all.
						Bundle bundle1 = new Bundle();
						PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle1);
						Message msg3 = new Message();
						msg3.what = 2;
						PDSDKMainActivity.instance.handler.sendMessage(msg3);
						break;
				}
			}
		} else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			if (baseResp instanceof SendMessageToWX.Resp) {
				// Result codes passed to the callback: 0 for success through onComplete, 2 for a
				// cancel through onCancel, and 1 through onError for a denial or any other code.
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						result = "分享成功";
						mypdShareCallback.onComplete(0, result);
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						result = "分享取消";
						mypdShareCallback.onCancel(2, result);
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						result = "分享拒绝";
						mypdShareCallback.onError(1, result);
						break;
					default:
						mypdShareCallback.onError(1, "分享失败");
						break;
				}
			}
		}

		// Reached for every response, including types that are not matched above.
		finish();
	}
}
