/*
 * Shows a small waiting dialog with the account name and a loading animation, then logs in after a
 * 2 second delay, either with a name and password or with a token and user id taken from the
 * fragment arguments. onCreateView runs bindViews, initData and bindListeners; initData picks the
 * mode from content_type and starts both timers, and the delay timer posts message 1 so login runs
 * on the handler's thread. A good reply is parsed in handleLoginResult, saved to AccountDatabase,
 * reported through PDReflectResult and the host activity finished unless the user switched
 * accounts. Failures and the switch button instead ask PDSDKMainActivity for another fragment with
 * content_type 1002.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 自动登录DialogFragment
 * 
 */
public class AutoLoginDialogFragment extends BaseDialogFragment2 implements
		View.OnClickListener {
	public interface Listener {
		public void execute();
	}

	/**
	 * The failure and switch paths write content_type 1002 into this same Bundle and hand it on to
	 * the next fragment.
	 */
	private Bundle args;
	private String loginName, password, token, userId;
	private int loginType;
	/**
	 * An int field starts at 0, so a content_type other than 1000, 1006 or 1008 leaves loginType
	 * equal to passwordLoginMode.
	 */
	private final int passwordLoginMode = 0, autoLoginMode = 1;
	private View rootView;
	private Activity activity;
	private TextView accountView;
	private Button switchButton;
	private ImageView loadingView;
	private AnimationDrawable animation;
	private Timer loginDelayTimer;
	private Timer loginTimer;
	/**
	 * Set by the switch button; when true, a login reply that still arrives is saved but neither
	 * reported through PDReflectResult nor allowed to finish the activity.
	 */
	private boolean switchedToAccount = false;
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates this fragment. It is also handed to AccountApi for both requests.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 comes from scheduleLogin's timer; an exception while starting the request
			// is logged and swallowed, leaving the dialog open.
			case 1:
				try {
					login();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
				break;
			case 2:
				activity.finish();
				break;
			}
		}
	};

	public static AutoLoginDialogFragment newInstance(Bundle args) {
		AutoLoginDialogFragment dialog = new AutoLoginDialogFragment();

		dialog.setArguments(args);
		dialog.setStyle(STYLE_NORMAL,
				ResourceHelper.getStyleId("pd_sdk_main_dialog"));
		return dialog;
	}

	/**
	 * Expects a JSON object with string fields token and userid, for example
	 * {"token":"t1","userid":"42"}; a missing field or bad JSON throws into the catch, which sends
	 * the user back to PDSDKMainFragment with content_type 1002.
	 */
	private void handleLoginResult(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Bundle bundle = new Bundle();
			token = jsonObject.getString("token");
			userId = jsonObject.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid", userId);
			// The account is stored before switchedToAccount is checked, so it is saved even after
			// the user has switched.
			AccountDatabase.getInstance().saveAccount(loginName, token, userId, "", "");
			if (!switchedToAccount) {
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
						bundle);
				activity.finish();
			}
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			args.putInt("content_type", 1002);
			((PDSDKMainActivity) activity).showFragment(
					"PDSDKMainFragment", args);
		}
	}

	private void startAnimation() {
		loadingView.setBackgroundResource(ResourceHelper
				.getDrawableId("pd_sdk_dialog_loading_anim"));
		animation = (AnimationDrawable) loadingView.getBackground();
		animation.start();
	}

	/**
	 * TimerTask.run executes on the Timer's own thread, so it only sends message 1 and lets the
	 * handler call login on its thread.
	 */
	private void scheduleLogin() {
		// 延迟2秒后通过handler发起登录
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		loginDelayTimer = new Timer();
		loginDelayTimer.schedule(task, 2000);
	}

	/**
	 * Repeats an empty task every 1000 ms after a 100 ms start; the login callbacks, the switch
	 * button and onDestroy cancel it.
	 */
	private void startLoadingTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		loginTimer = new Timer();
		loginTimer.schedule(task, 100, 1000);
	}

	@Override
	protected void initData() {
		// 获取Bundle传递过来的数据
		try {
			args = getArguments();
			switchedToAccount = false;
			// 1006 and 1008 both select a password login; 1000 selects a token login.
			if (1006 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				password = args.getString("login_password");
				loginType = passwordLoginMode;
			}
			if (1008 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				password = args.getString("login_password");
				loginType = passwordLoginMode;
			}
			if (1000 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				token = args.getString("token");
				userId = args.getString("userid");
				loginType = autoLoginMode;
			}
			// loginTimer is created before loginDelayTimer here; an exception anywhere in this
			// block is logged and the later steps are skipped.
			accountView.setText(loginName);
			startLoadingTimer();
			startAnimation();
			scheduleLogin();
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	@Override
	protected void bindViews(View view) {
		// 加载账号
		accountView = (TextView) view
				.findViewById(ResourceHelper
						.getId("pd_sdk_dialog_auto_login_acc_TextView"));
		// 切换账号
		switchButton = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_dialog_auto_login_switch_Button"));
		// 加载动画
		loadingView = (ImageView) view
				.findViewById(ResourceHelper
						.getId("pd_sdk_dialog_auto_login_loading_ImageView"));
	}

	@Override
	protected void bindListeners() {
		switchButton.setOnClickListener(this);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes every back key event, down and up, so the back key never cancels this
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}

	/**
	 * 登录方法
	 */
	public void login() {

		// Password, then account name, are checked before any request; a failing check reopens
		// PDSDKMainFragment with the arguments unchanged and leaves this dialog open.
		if (loginType == passwordLoginMode) {
			if (InputValidator.isPassword(password) == false) {
				((PDSDKMainActivity) activity)
						.showFragment("PDSDKMainFragment", args);
				return;
			} else if (InputValidator.isAccount(loginName) == false) {
				((PDSDKMainActivity) activity)
						.showFragment("PDSDKMainFragment", args);
				return;
			}

			AccountApi.loginWithAccount(handler, activity, loginName, password,
					new HttpApi.Callback() {
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccess(int statusCode,
								Object responseBody) {

							handleLoginSuccess(statusCode, (ApiResponse)responseBody);
						}

						@Override
						public void onFailed(int statusCode, String responseBody) {
							// A failed request shows PDSDKMainFragment with content_type 1002,
							// stops the loading timer and closes this dialog; the token branch
							// below does the same.
							PDLog.e("login failed  " + statusCode + " "
									+ responseBody);
							args.putInt("content_type", 1002);
							((PDSDKMainActivity) activity).showFragment(
									"PDSDKMainFragment", args);
							loginTimer.cancel();
							dismiss();
						}

						public void handleLoginSuccess(int statusCode,
								ApiResponse response) {
							PDLog.i("login success");
							loginTimer.cancel();
							handleLoginResult(response.getData().toString());
						}
					});
		} else if (loginType == autoLoginMode) {
			AccountApi.loginWithToken(handler, activity, token, userId,
					new HttpApi.Callback() {
						@Override
						public void onStart() {}

						@Override
						public void onSuccess(int statusCode,
								Object responseBody) {
							handleLoginSuccess(statusCode, (ApiResponse)responseBody);
						}

						@Override
						public void onFailed(int statusCode, String responseBody) {
							PDLog.e("auto login failed  " + statusCode + " "
									+ responseBody);
							loginTimer.cancel();
							args.putInt("content_type", 1002);
							((PDSDKMainActivity) activity).showFragment(
									"PDSDKMainFragment", args);
							dismiss();
						}

						public void handleLoginSuccess(int statusCode,
								ApiResponse response) {
							PDLog.i("auto login success");
							loginTimer.cancel();
							handleLoginResult(response.getData().toString());
						}
					});
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (animation.isRunning()) {
			animation.stop();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling closes the whole host activity, not just the dialog. The dialog is dismissed
		// and destroyed too, and onDestroy stops a login that has not started yet.
		activity.finish();
	}

	/**
	 * 切换账号点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper
				.getId("pd_sdk_dialog_auto_login_switch_Button")) {
			// 设置切换账号密码登录
			switchedToAccount = true;
			// Cancelling the delay timer stops a login not yet posted; a request already sent
			// still completes, and switchedToAccount keeps its reply from finishing the activity.
			loginDelayTimer.cancel();
			args.putInt("content_type", 1002);
			((PDSDKMainActivity) activity).showFragment(
					"PDSDKLoginFragmentSpinner", args);
			loginTimer.cancel();
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				ResourceHelper.getLayoutId("pd_sdk_dialog_auto_login"),
				container, false);
		bindViews(rootView);
		initData();
		bindListeners();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A login still waiting for its delay, or its message, must not run on a destroyed dialog.
		if (loginDelayTimer != null) {
			// loginTimer needs no null check of its own because initData creates it before
			// loginDelayTimer.
			loginDelayTimer.cancel();
			loginTimer.cancel();
		}
		handler.removeMessages(1);

		accountView = null;
		switchButton = null;
		loadingView = null;
		token = null;
		loginName = null;
		password = null;
		userId = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 按尺寸资源设置Window的大小
		int width = getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_small_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_small_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}
}
