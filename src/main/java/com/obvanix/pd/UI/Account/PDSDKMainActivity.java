/*
 * Hosts the SDK's account, user-center and payment screens in one activity and picks the first
 * screen from the integer "content" extra of the launching intent. onCreate runs initData
 * (layout), then initView (routing), then initListener, then sets up the static Tencent and WeChat
 * API objects and publishes itself through the static instance field. Screens are added as tagged
 * fragments through showFragment, which always posts to the main looper. A QQ login result reaches
 * QqLoginListener through onActivityResult; the listener trades the QQ open id for a server token,
 * fetches the nickname, reports through PDReflectResult and sends handler message 2 to close the
 * activity.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.utils.AlipayResult;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*PDSDK显示MainActivity*/
public class PDSDKMainActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private Bundle extras;
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity.
	 * Message 1 carries an Alipay result string in obj and message 2 only closes the activity; any
	 * other code is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 支付宝支付回调结果
				AlipayResult alipayResult = new AlipayResult((String) msg.obj);
				alipayResult.parse();
				String resultStatus = alipayResult.getResultStatus();
				PDLog.i("alipay resultStatus: " + resultStatus);
				// 判断resultStatus为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PDSDKMainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PDSDKMainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
				} else {
					// 该笔订单因为某些原因支付失败
					Toast.makeText(PDSDKMainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
				}
				// The activity closes after every Alipay outcome, whether success, pending or
				// failure.
				finish();
				break;
			}
			case 2: {
				// 登录回调结果
				finish();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * Created once per process in onCreate and then reused; both QQ listeners store the access
	 * token and open id on it.
	 */
	static public Tencent tencent;
	/**
	 * Unlike tencent, this is rebuilt and registered again on every onCreate.
	 */
	static public IWXAPI wxApi;
	/**
	 * Points at the most recently created activity; the QQ listeners use it as the request context
	 * and as the target for message 2.
	 */
	static public PDSDKMainActivity instance;

	@Override
	protected void initData() {
		setContentView(ResourceHelper.getLayoutId("pd_mailactivity_layout"));
	}

	/**
	 * Records the last tag passed to showFragment once its posted runnable runs, not the fragment
	 * on top; onBackPressed reads it. showMessageFragment does not change it.
	 */
	private String currentFragmentTag;
	private PDSDKMainFragment mainFragment;
	private PDSDKRegistFragment registFragment;
	private AccountLoginDialog loginFragment;
	private PDSDKLoginFragmentSpinner loginSpinnerFragment;
	private PDSDKLookTemporaryAccount temporaryAccountFragment;
	private AutoLoginDialogFragment autoLoginFragment;
	private LoadingDialogFragment messageFragment;
	private PhoneRegisterDialog registerByPhoneFragment;
	private RetrievePasswordDialog retrievePasswordFragment;
	private EmailRegisterDialog registerByEmailFragment;
	private ChangePasswordDialog changePasswordFragment;
	private PDSDKUserCenterFragment userCenterFragment;
	private PDSDKPayMainFragment payMainFragment;
	/**
	 * Safe to call from any thread because the work is posted to the main looper. Each matching
	 * tag adds a new instance, even if one with that tag already exists, and the field keeps only
	 * the newest. An unknown tag adds nothing but still becomes currentFragmentTag.
	 * commitAllowingStateLoss lets the add happen after state is saved instead of throwing, at the
	 * risk of the transaction not being restored.
	 */
	public void showFragment(final String fragmentTag, final Bundle bundle) {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				currentFragmentTag = fragmentTag;
				if (fragmentTag.equals("PDSDKMainFragment")) {
					mainFragment = PDSDKMainFragment.newInstance(bundle);
					fragmentManager.beginTransaction().add(mainFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKLoginFragment")) {
					loginFragment = AccountLoginDialog.newInstance(bundle);
					fragmentManager.beginTransaction().add(loginFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKLoginFragmentSpinner")) {
					loginSpinnerFragment = PDSDKLoginFragmentSpinner.newInstance(bundle);
					fragmentManager.beginTransaction().add(loginSpinnerFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKLookTemporaryAccount")) {
					temporaryAccountFragment = PDSDKLookTemporaryAccount.newInstance(bundle);
					fragmentManager.beginTransaction().add(temporaryAccountFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKRegistFragment")) {
					registFragment = PDSDKRegistFragment.newInstance(bundle);
					fragmentManager.beginTransaction().add(registFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKAutoLoginFragment")) {
					autoLoginFragment = AutoLoginDialogFragment.newInstance(bundle);
					fragmentManager.beginTransaction().add(autoLoginFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKRegisterByPhoneFragment")) {
					registerByPhoneFragment = PhoneRegisterDialog.newInstance(bundle);
					fragmentManager.beginTransaction().add(registerByPhoneFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKRegisterByEmailFragment")) {
					registerByEmailFragment = EmailRegisterDialog.newInstance(bundle);
					fragmentManager.beginTransaction().add(registerByEmailFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKRetrievePasswordFragment")) {
					retrievePasswordFragment = RetrievePasswordDialog.newInstance(bundle);
					fragmentManager.beginTransaction().add(retrievePasswordFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKUserCenterFragment")) {
					userCenterFragment = PDSDKUserCenterFragment.newInstance(bundle);
					fragmentManager.beginTransaction().add(userCenterFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKChangePasswordFragment")) {
					changePasswordFragment = ChangePasswordDialog.newInstance(bundle);
					fragmentManager.beginTransaction().add(changePasswordFragment, fragmentTag).commitAllowingStateLoss();
				}

				if (fragmentTag.equals("PDSDKPayMainFragment")) {
					payMainFragment = PDSDKPayMainFragment.newInstance(bundle);
					fragmentManager.beginTransaction().add(payMainFragment, fragmentTag).commitAllowingStateLoss();
				}
			}
		});
	}

	/**
	 * Reuses the shared extras bundle, so the payment screen sees the launch extras.
	 */
	private void showPayFragment() {
		showFragment("PDSDKPayMainFragment", extras);
	}

	/**
	 * Runs on the caller's thread, unlike showFragment, and adds the loading dialog under the tag
	 * "PDSDKLoginFragment", which the login dialog also uses. The listener is set directly on the
	 * instance rather than through the bundle.
	 */
	public void showMessageFragment(String str, LoadingDialogFragment.TimeoutListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", str);
		messageFragment = LoadingDialogFragment.newInstance(bundle);
		messageFragment.setMessage(str);
		messageFragment.setListener(listener);
		fragmentManager.beginTransaction().add(messageFragment, "PDSDKLoginFragment").commitAllowingStateLoss();

	}

	@Override
	protected void initView() {
		fragmentManager = getSupportFragmentManager();
		// getExtras returns the activity's own bundle for this field; routeByAccount later writes
		// keys into it, and every screen that is shown receives it.
		extras = getIntent().getExtras();

		// A missing "content" key reads as 0, so the activity opens with no screen. 1001 routes by
		// saved accounts, 1003 shows the user center and 1010 shows payment.
		switch (extras.getInt("content")) {
		case 1001: {
			routeByAccount();
			break;
		}
		case 1003: {
			showUserCenter();
			break;
		}
		case 1010: {
			showPayFragment();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void initListener() {

	}

	/**
	 * Only the newest of up to five recent records decides the route. For example, with auto login
	 * enabled and a newest record of login type 1, the token, login name and userid are put into
	 * extras and the auto-login dialog opens. With type 0 the account spinner opens instead, and
	 * any other type falls back to the main screen.
	 */
	public void routeByAccount() {

		List<AccountRecord> recordList;

		try {
			// A failed query is logged and treated as no saved accounts, which leads to the main
			// selection screen.
			recordList = AccountDatabase.getInstance().getAccountDao().queryRecent(5);
		} catch (Exception ex) {
			PDLog.e(ex);
			recordList = new ArrayList<AccountRecord>();
		}

		if (recordList.isEmpty()) {
			showFragment("PDSDKMainFragment", extras);
			// 为空走splash界面进行选择
		} else if (!PDManager.getInstance().getPdInfo().isbAutoLogin()) {
			// Every branch that has a saved account sets content_type 1000 before opening its
			// screen.
			extras.putInt("content_type", 1000);
			String loginName = recordList.get(0).getLoginName();
			extras.putString("login_name", loginName);
			showFragment("PDSDKLoginFragmentSpinner", extras);
			// 不为空走下拉列表界面
		} else if (recordList.get(0).getLoginType() == 1) {

			String strToken = recordList.get(0).getToken();
			String strLoginName = recordList.get(0).getLoginName();
			String strUserId = recordList.get(0).getUserId();

			// 为自动登录，拿到查询到的这个值，去自动登录
			extras.putInt("content_type", 1000);
			extras.putString("token", strToken);
			extras.putString("login_name", strLoginName);
			extras.putString("userid", strUserId);
			showFragment("PDSDKAutoLoginFragment", extras);
		} else if (recordList.get(0).getLoginType() == 0) {

			extras.putInt("content_type", 1000);
			String strLoginName = recordList.get(0).getLoginName();
			extras.putString("login_name", strLoginName);
			showFragment("PDSDKLoginFragmentSpinner", extras);

		} else {
			showFragment("PDSDKMainFragment", extras);
		}
	}

	public void showUserCenter() {
		showFragment("PDSDKUserCenterFragment", extras);
	}

	/**
	 * Must come after showMessageFragment, because messageFragment is only assigned there.
	 */
	public void dismissMessageFragment() {
		messageFragment.dismissSafely();
	}

	// 把结果转给用户中心或支付界面，再交给QQ SDK处理登录结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only one of these fragments gets the result: the user center if it was ever shown,
		// otherwise the payment screen.
		if (userCenterFragment != null) {
			userCenterFragment.onActivityResult(requestCode, resultCode, data);
		  } else if (payMainFragment != null)
		   {
		    payMainFragment.onActivityResult(requestCode, resultCode, data);
		   }
		
		// Always runs, so a QQ login result reaches qqListener whatever screen is open.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
	}

	// 在PDSDKMainFragment和PDSDKUserCenterFragment界面屏蔽back功能
	@Override
	public void onBackPressed() {

		// Back is ignored while the last requested screen is the main or user-center screen. With
		// no tag yet, for example when content was 1003 but the posted runnable has not run, back
		// works normally.
		if (TextUtils.isEmpty(currentFragmentTag) || (!currentFragmentTag.equals("PDSDKMainFragment") && !currentFragmentTag.equals("PDSDKUserCenterFragment"))) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		

		initData();

		initView();

		initListener();

		// Built with the application context, so the static instance does not hold this activity.
		if (null == tencent)
			tencent = Tencent.createInstance(PDManager.getInstance().getPdInfo().getQqKey(), getApplicationContext());

		wxApi = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey(), false);
		wxApi.registerApp(PDManager.getInstance().getPdInfo().getWxKey());

		// Set last, after the screen and SDK setup; until then instance may still refer to an
		// earlier activity.
		instance = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Follows the same QQ login sequence as QqLoginListener but uses PDLoginRequest with typed
	 * callbacks.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			PDLog.e("qqlogin onCancel");

			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
			Message msg = new Message();
			msg.what = 2;
			PDSDKMainActivity.instance.handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {
			// A null or empty response returns without reporting anything or sending message 2, so
			// the activity stays open.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {
			PDLog.i("qqlogin doComplete");
			try {
				// A missing key makes getString throw, and the outer catch drops the exception, so
				// nothing is reported and the activity stays open. The same happens when any of
				// the three values is empty.
				final String token = values.getString("access_token");
				final String expires = values.getString("expires_in");
				final String openId = values.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
					// The QQ credentials are stored on the shared tencent object before the server
					// exchange.
					tencent.setAccessToken(token, expires);
					tencent.setOpenId(openId);

					PDLoginRequest.PDOpenLogin(instance, "qq", openId, new HttpApi.Callback<ApiResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int code, ApiResponse obj) {

							PDLog.i("qq open login success");

							try {
								// The server data must be JSON with token, userid and open_id. A
								// parse failure reports failure, and the activity still closes
								// below.
								JSONObject postRsp = new JSONObject(obj.getData().toString());
								final String strToken = postRsp.getString("token");
								final String strUserid = postRsp.getString("userid");
								final String strOpenId = postRsp.getString("open_id");
								// The nickname request uses the QQ access token from the first
								// step, not the server token.
								PDLoginRequest.RequestQqNick(instance, strOpenId, token, new HttpApi.Callback<JSONObject>() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(int c, JSONObject json) {
										PDLog.i("qq request nick success");
										try {

											int ret = json.getInt("ret");
											String strNickName = json.getString("nickname");

											// Success reports the server token and userid, then
											// saves the account under "qq_" plus the nickname; for
											// the nickname "Lee" the saved name is "qq_Lee".
											if (ret == 0) {
												Bundle bundle = new Bundle();
												bundle.putString("token", strToken);
												bundle.putString("userid", strUserid);
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
												AccountDatabase.getInstance().saveAccount("qq_" + strNickName, strToken, strUserid, "ACCOUNT", "qq_acc_type");

											} else {
												Bundle bundle = new Bundle();
												bundle.putString("token", "errorToken");
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
											}
										}

										catch (Exception ex) {
											PDLog.e(ex);
											Bundle bundle = new Bundle();
											bundle.putString("token", "errorToken");
											PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
										}
									}

									@Override
									public void onFailed(int code, String desc) {
										PDLog.e("qq request nick failed " + code + " " + desc);
										Bundle bundle = new Bundle();
										bundle.putString("token", "errorToken");
										PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
									}
								});
							}

							catch (Exception ex) {
								PDLog.e("登录失败，解析json异常");
								PDLog.e(ex);
								Bundle bundle = new Bundle();
								bundle.putString("token", "errorToken");
								PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
							}
							// Sent as soon as the nickname request starts (or after a parse
							// failure), so the nickname callback can run after the activity has
							// begun finishing.
							Message msg = new Message();
							msg.what = 2;
							PDSDKMainActivity.instance.handler.sendMessage(msg);
						}

						@Override
						public void onFailed(int errorCode, String errorDesc) {
							PDLog.e("qq open login failed " + errorCode + " " + errorDesc);
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
							Message msg = new Message();
							msg.what = 2;
							PDSDKMainActivity.instance.handler.sendMessage(msg);
						}
					});

				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(UiError e) {
			PDLog.e("qqlogin onerror");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
			Message msg = new Message();
			msg.what = 2;
			PDSDKMainActivity.instance.handler.sendMessage(msg);
		}
	}

	/**
	 * The listener actually wired to QQ results through qqListener. Every failure path reports
	 * RESULT_CODE_FAIL with the token "errorToken", and every path except the nickname reply sends
	 * message 2.
	 */
	private class QqLoginListener implements IUiListener {

		@Override
		public void onCancel() {
			PDLog.e("qqlogin onCancel");

			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
			Message msg = new Message();
			msg.what = 2;
			PDSDKMainActivity.instance.handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);

		}

		protected void doComplete(JSONObject values) {
			PDLog.i("qqlogin doComplete");
			// Same rule as above: a missing key or any empty value ends the flow silently.
			try {
				final String token = values.getString("access_token");
				final String expires = values.getString("expires_in");
				final String openId = values.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
					tencent.setAccessToken(token, expires);
					tencent.setOpenId(openId);

					// Exchanges the QQ open id for the SDK's own token and userid; the untyped
					// callback casts results, so obj must be an ApiResponse.
					AccountApi.loginWithOpenId(instance, "qq", openId, new HttpApi.Callback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int code, Object obj) {
							handleOpenLogin(code, (ApiResponse) obj);
						}

						@Override
						public void onFailed(int errorCode, String errorDesc) {
							PDLog.e("qq open login failed " + errorCode + " " + errorDesc);
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
							Message msg = new Message();
							msg.what = 2;
							PDSDKMainActivity.instance.handler.sendMessage(msg);
						}

						// Declared in the anonymous callback so it can use token, the QQ access
						// token captured in doComplete.
						public void handleOpenLogin(int statusCode, ApiResponse response) {
							PDLog.i("qq open login success");

							try {
								JSONObject postRsp = new JSONObject(response.getData().toString());
								final String strToken = postRsp.getString("token");
								final String strUserid = postRsp.getString("userid");
								final String strOpenId = postRsp.getString("open_id");
								// The nickname request gets the open id returned by the server and
								// the QQ access token.
								AccountApi.fetchQqUserInfo(instance, strOpenId, token, new HttpApi.Callback() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(int code, Object obj) {
										handleNickInfo(code, (JSONObject) obj);
									}

									@Override
									public void onFailed(int errorCode, String errorDesc) {
										PDLog.e("qq request nick failed " + errorCode + " " + errorDesc);
										Bundle bundle = new Bundle();
										bundle.putString("token", "errorToken");
										PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
									}

									// Success requires ret to be 0 and a nickname to be present. A
									// missing field throws, which is caught and reported as
									// failure.
									public void handleNickInfo(int statusCode, JSONObject result) {
										PDLog.i("qq request nick success");
										try {

											int ret = result.getInt("ret");
											String strNickName = result.getString("nickname");

											if (ret == 0) {
												Bundle bundle = new Bundle();
												bundle.putString("token", strToken);
												bundle.putString("userid", strUserid);
												// The result is reported before the account is
												// saved, so a failed save does not change what the
												// caller received.
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
												AccountDatabase.getInstance().saveAccount("qq_" + strNickName, strToken, strUserid, "ACCOUNT", "qq_acc_type");

											} else {
												Bundle bundle = new Bundle();
												bundle.putString("token", "errorToken");
												PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
											}
										}

										catch (Exception ex) {
											PDLog.e(ex);
											Bundle bundle = new Bundle();
											bundle.putString("token", "errorToken");
											PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
										}
									}
								});
							}

							catch (Exception ex) {
								PDLog.e("登录失败，解析json异常");
								PDLog.e(ex);
								Bundle bundle = new Bundle();
								bundle.putString("token", "errorToken");
								PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
							}
							// Closes the activity without waiting for the nickname reply, which
							// reports on its own later.
							Message msg = new Message();
							msg.what = 2;
							PDSDKMainActivity.instance.handler.sendMessage(msg);
						}
					});

				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(UiError e) {
			PDLog.e("qqlogin onerror");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
			Message msg = new Message();
			msg.what = 2;
			PDSDKMainActivity.instance.handler.sendMessage(msg);
		}
	}

	/**
	 * Passed to Tencent.onActivityResultData in onActivityResult; this is how QQ login results
	 * reach the code above.
	 */
	IUiListener qqListener = new QqLoginListener();
}
