/*
 * Shows the email registration dialog and sends the user on to other screens through the host
 * activity, which the code casts to PDSDKMainActivity. A register tap goes ahead only if the
 * agreement box is ticked and isNetwork is false. It then sets isNetwork, starts a timer that
 * clears the flag after RetryDelay.getDelay() milliseconds, and validates email and password
 * before sending the request. On success the email, password and content_type 1006 are written
 * into mBundle, and the auto-login fragment is shown with it before this dialog dismisses itself.
 * The phone and existing-account buttons pass mBundle on with content_type 1007, the show box
 * switches password masking, and the link button opens the agreement URL.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements
		View.OnClickListener {
	private ImageView back;
	private Button regist;
	private Button url;
	private Button phone;
	private Button existingAccount;
	private CheckBox show;
	private CheckBox agreement;

	private EditText email;
	private EditText pwd;

	private Activity mActivity;
	private Bundle mBundle;

	private String mStrEmail;
	private String mStrPassword;

	/**
	 * Guards against repeated register taps: it is set in onClick and cleared only by the timer
	 * task from startTimer, never by a request result.
	 */
	private boolean isNetwork = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.back = null;
		this.regist = null;
		this.phone = null;
		this.existingAccount = null;
		this.show = null;
		this.agreement = null;

		this.email = null;
		this.pwd = null;
		this.mStrEmail = null;
		this.mStrPassword = null;
		this.url = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 初始化注册主界面
		View view = inflater.inflate(ResourceHelper
				.getLayoutId("pd_sdk_dialog_user_register_email"), container,
				false);
		initView(view);
		initData();
		initEvent();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int w = this.getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
		int h = this.getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
		this.getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View view) {
		back = (ImageView) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_regist_back"));
		regist = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_regist"));
		phone = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_phoneregist"));
		existingAccount = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_login_existed_account"));
		show = (CheckBox) view.findViewById(ResourceHelper
				.getId("pd_sdk_dialog_user_show_pwd"));
		this.agreement = (CheckBox) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_ConfirmAgreement"));
		this.url = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_agreementUrl"));

		email = (EditText) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_user_register_email"));
		pwd = (EditText) view.findViewById(ResourceHelper
				.getId("pd_sdk_email_dialog_user_pwd"));

	}

	@Override
	protected void initData() {
		this.mBundle = getArguments();
		// Runs each time the view is created, so the agreement box starts ticked and
		// doCheckAgreementStatus passes until the user unticks it.
		this.agreement.setChecked(true);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		regist.setOnClickListener(this);
		phone.setOnClickListener(this);
		existingAccount.setOnClickListener(this);
		show.setOnClickListener(this);
		agreement.setOnClickListener(this);
		url.setOnClickListener(this);
	}

	public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle) {
		PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));

		return fragment;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId("pd_sdk_email_user_regist_back")) { // 返回按钮
			doBack();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_email_user_regist")) {

			// The guard is set before any validation, so a tap rejected for a bad email or
			// password still blocks further taps until the timer fires. With a delay of, say, 3000
			// ms, a second tap 1 s later does nothing.
			if (doCheckAgreementStatus() && !isNetwork) {
				isNetwork = true;
				startTimer();
				// If doSendEmail throws, the error is logged and shown as a toast, and the guard
				// stays set until the timer clears it.
				try {
					doSendEmail();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
					Toast.makeText(this.mActivity, "网络请求异常,请重试",
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_email_user_phoneregist")) {
			doRegisterByPhone();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_email_user_login_existed_account")) {
			doLoginByAccount();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_dialog_user_show_pwd")) {
			doChangePasswordShowStatus();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_email_user_ConfirmAgreement")) {
			docheckAgreement();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_email_user_agreementUrl")) {
			doShowAgreement();
		}
	}

	private void doBack() {
		this.dismiss();
	}

	public void startTimer() {

		// The task runs on the Timer's own thread, not the UI thread, and ends it. Each accepted
		// tap creates a new Timer, and its delay is in milliseconds.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				isNetwork = false;
				timer.cancel();
			}
		};

		timer.schedule(task, RetryDelay.getDelay());
	}

	private void doSendEmail() {

		// The password is read as typed, without trimming, so any spaces reach
		// InputValidator.isPassword unchanged.
		mStrEmail = email.getText().toString();
		mStrPassword = pwd.getText().toString();

		// Email is validated before password, so each tap shows at most one message, for the first
		// field that fails.
		if (!InputValidator.isEmail(mStrEmail)) {
			PDLog.e("邮箱格式错误");
			MessageUtils.showMessage(this.mActivity,
					ResourceHelper.getStringId("pd_sdk_error_email_str"));
		} else if (!InputValidator.isPassword(mStrPassword)) {
			PDLog.e("密码格式错误");
			MessageUtils.showMessage(this.mActivity,
					ResourceHelper.getStringId("pd_sdk_error_Password"));
		} else {

			// 发送邮件
			PDRegisterRequest.PDRegistByEmailAndSendEmail(this.mActivity,
					mStrEmail, mStrPassword,
					new HttpApi.Callback<ApiResponse>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode,
								ApiResponse result) {
							PDLog.i("RegistByEmailAndSendEmail onSuccess");

							// mBundle came from getArguments, and these three keys are added to
							// whatever it already held before it is passed to the auto-login
							// fragment.
							mBundle.putInt("content_type", 1006);
							mBundle.putString("login_name", mStrEmail);
							mBundle.putString("login_password", mStrPassword);
							// http auto login
							((PDSDKMainActivity) mActivity)
									.showFragment(
											"PDSDKAutoLoginFragment", mBundle);
							dismiss();

						}

						@Override
						public void onFailed(int statusCode, String content) {
							// A failure is only logged here; PDRegisterRequest or HttpApi has
							// already shown its reason. Resubmitting stays blocked until the
							// timer clears isNetwork.
							PDLog.e("RegistByEmailAndSendEmail failed "
									+ statusCode + " " + content);
						}
					});

		}
	}

	private void doRegisterByPhone() {
		// Shares content_type 1007 with doLoginByAccount; only the fragment name passed to
		// showFragment differs, and all other keys in mBundle go along unchanged.
		this.mBundle.putInt("content_type", 1007);
		((PDSDKMainActivity) this.mActivity).showFragment(
				"PDSDKRegisterByPhoneFragment", mBundle);
	}

	private void doLoginByAccount() {
		this.mBundle.putInt("content_type", 1007);
		((PDSDKMainActivity) this.mActivity).showFragment(
				"PDSDKLoginFragment", mBundle);
	}

	private void doChangePasswordShowStatus() {
		// A CheckBox toggles before its click listener runs, so isChecked already gives the new
		// state: ticked shows the password as plain text, and unticked masks it again.
		if (this.show.isChecked()) {
			this.pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			this.pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	private void docheckAgreement() {
	}

	private boolean doCheckAgreementStatus() {
		// Returns true without a message when ticked; otherwise it shows a prompt, and the
		// register tap does nothing else.
		if (this.agreement.isChecked()) {
			return true;
		} else {
			MessageUtils.showMessage(this.mActivity, "请确认星河协议");
		}

		return false;
	}

	private void doShowAgreement() {
		Intent intent = new Intent();
		// If no app can open the URL, startActivity throws ActivityNotFoundException.
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
		intent.setData(content_url);
		startActivity(intent);
	}

}
