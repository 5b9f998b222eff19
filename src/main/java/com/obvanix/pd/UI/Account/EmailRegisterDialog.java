/*
 * Shows an email-and-password registration form as a dialog fragment and routes all of its taps
 * through one click method. onCreateView inflates the layout, then calls bindViews, initData and
 * bindListeners in that order, because the later two use the views found by bindViews. A register
 * tap checks the agreement box and a time-based lock, validates the inputs and sends the request.
 * On success it writes the login fields into the shared arguments Bundle and hands that Bundle to
 * the auto-login fragment. Static package-level accessors let the separate listener and
 * guest-login classes reach its private fields and methods.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EmailRegisterDialog extends BaseDialogFragment2 implements View.OnClickListener{
	
	/**
	 * Set in onAttach and kept after onDestroy. It is used for messages and toasts, and it is cast
	 * to PDSDKMainActivity for screen changes, so the host must be that activity.
	 */
	private Activity activity;
	private EditText emailInput;
	private EditText passwordInput;
	
	private CheckBox showPasswordCheckBox;
	private CheckBox agreementCheckBox;
	private ImageView backImage;
	
	private Button registerButton;
	private Button phoneRegisterButton;
	private Button existingAccountButton;
	private Button agreementButton;
	
	//账号
	private String email;
	//密码
	private String password;
	/**
	 * This is the Bundle returned by getArguments, not a copy, so keys written here stay in the
	 * fragment's arguments and travel with it to the next fragment shown.
	 */
	private Bundle arguments;
	/**
	 * Register-tap lock. onClick sets it, and only the releaseRegisterLock timer clears it; the
	 * request's reply never does.
	 */
	private boolean isRegistering = false;
	
	public EmailRegisterDialog() {
	}
	
	/**
	 * setStyle runs here so that it takes effect before the dialog is created.
	 */
	public static EmailRegisterDialog newInstance(Bundle args) {
		EmailRegisterDialog fragment = new EmailRegisterDialog();
		fragment.setArguments(args);
		fragment.setStyle(STYLE_NORMAL,ResourceHelper.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}
	
    /**
     * 关闭邮箱注册窗口
     */
	private void dismissDialog(){
		dismiss();
	}
	
	/**
	 * Checks the email first and the password second, and shows only the first error. The request
	 * is sent only when both checks pass.
	 */
	private void submitRegistration(){
    	//获取输入的邮箱信息
    	email = emailInput.getText().toString();
    	//获取输入的密码信息
    	password = passwordInput.getText().toString();
    	
    	//判断邮箱格式是否正确
    	if(!InputValidator.isEmail(email)){
    		PDLog.e("邮箱格式错误");
    		MessageUtils.showMessage(activity, ResourceHelper.getStringId("pd_sdk_error_email_str"));
    	}else if(!InputValidator.isPassword(password)){
    		PDLog.e("密码格式错误");
    		MessageUtils.showMessage(activity, ResourceHelper.getStringId("pd_sdk_error_Password"));
    	}else{
    		//注册请求
			PDRegisterRequest.PDRegistByEmailAndSendEmail(activity, email, password, new HttpApi.Callback() {
				// Writes content_type 1006 and the entered email and password into the shared
				// Bundle, shows the auto-login fragment with it, then closes this dialog.
				public void handleSuccess(int code, ApiResponse response) {
					PDLog.i("RegistByEmailAndSendEmail onSuccess");
					arguments.putInt("content_type", 1006);
					arguments.putString("login_name", email);
					arguments.putString("login_password", password);
					((PDSDKMainActivity) activity).showFragment("PDSDKAutoLoginFragment", arguments);
					dismiss();
				}
				
				@Override
				public void onFailed(int errorCode, String errorMessage) {
					// A failure is only logged. The form stays open, and the lock clears on its
					// own once the delay passes.
					PDLog.e("RegistByEmailAndSendEmail failed " + errorCode + " " + errorMessage);
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(int code, Object data) {
					// data must be an ApiResponse, or this cast throws ClassCastException.
					handleSuccess(code, (ApiResponse) data);
				}
			});
    	}
	}
	
	/**
	 * 使用手机号注册的窗口
	 */
	private void openPhoneRegister(){
		// Writes content_type 1007 into the shared Bundle before the phone registration fragment
		// receives it; openLogin writes the same value.
		arguments.putInt("content_type", 1007);
		((PDSDKMainActivity) activity).showFragment("PDSDKRegisterByPhoneFragment", arguments);
	}
	
	/**
	 * 已有账号的登录窗口
	 */
	private void openLogin(){
		arguments.putInt("content_type", 1007);
		((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
	}
	
	/**
	 * 显示&隐藏密码
	 */
	private void togglePasswordVisibility(){
		// Runs from the click listener, when isChecked already holds the box's new state: checked
		// shows the password plainly, unchecked masks it.
		if(showPasswordCheckBox.isChecked()){
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	private void onAgreementToggled(){
		
	}
	
	/**
	 * 确认是否同意协议
	 */
	private boolean checkAgreement(){
		// initData ticks this box, so the check passes unless the user unticks it. When it fails,
		// a message is shown and the false result stops the registration.
		if(agreementCheckBox.isChecked()){
			return true;
		}else{
			MessageUtils.showMessage(activity, "请确认青岚协议");
			return false;
		}
	}
	
	/**
	 *打开协议网址
	 */
	private void openAgreementUrl(){
		//使用Intent跳转到浏览器打开协议网址
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// If no installed app handles this ACTION_VIEW intent, startActivity throws
		// ActivityNotFoundException.
		Uri url=Uri.parse(PDHttpEndpoints.AGREEMENT_URL);
		intent.setData(url);
		startActivity(intent);
	}
	
	@Override
	protected void initData() {
		// Runs after bindViews has found agreementCheckBox. Pre-ticking the box makes
		// checkAgreement pass by default.
		arguments = getArguments();
		agreementCheckBox.setChecked(true);
	}

	/**
	 * Each id is resolved by resource name through ResourceHelper, so these names must exist in
	 * the pd_sdk_dialog_user_register_email layout.
	 */
	@Override
	protected void bindViews(View view) {
    	        //返回
		backImage = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_regist_back"));
		//用邮箱注册
		registerButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_regist"));
                //用手机注册
		phoneRegisterButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_phoneregist"));
                //已有账号，登录
		existingAccountButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_login_existed_account"));
                //显示密码&隐藏密码
		showPasswordCheckBox = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_show_pwd"));
		agreementCheckBox = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_ConfirmAgreement"));
		//协议
		agreementButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_agreementUrl"));
		
		emailInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_email_user_register_email"));
		passwordInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_email_dialog_user_pwd"));
	}

	@Override
	protected void bindListeners() {
		backImage.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		phoneRegisterButton.setOnClickListener(this);
		existingAccountButton.setOnClickListener(this);
		showPasswordCheckBox.setOnClickListener(this);
		agreementCheckBox.setOnClickListener(this);
		agreementButton.setOnClickListener(this);
	}

	/**
	 * Clears isRegistering on the Timer's own thread after RetryDelay.getDelay() milliseconds. For
	 * example, with a delay of 2000, a second register tap 500 ms after the first is ignored.
	 */
	public void releaseRegisterLock() {
		TimerTask releaseTask = new TimerTask() {
			@Override
			public void run() {
				isRegistering = false;
			}
		};
		new Timer().schedule(releaseTask, RetryDelay.getDelay());
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

	@Override
	public void onClick(View view) {
		// The ids are compared in order, and only the first match runs.
		if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_regist_back")){
			//关闭邮箱注册的窗口
			dismissDialog();
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_regist")){
			//点击注册
			 if(checkAgreement() && !isRegistering){
				 //可以注册
				isRegistering = true;
				//防止第二击
				releaseRegisterLock();
				// checkAgreement runs before the lock test, so an unticked box shows its message
				// even while the lock is held. The lock is taken before submitting, so a
				// validation error still blocks a retry until the timer clears it.
				try {
					//提交数据
					submitRegistration();
				} catch (Exception e) {
					// Catches only what submitRegistration throws during this call; the lock stays
					// set until the timer clears it.
					PDLog.e("网络请求异常");
					Toast.makeText(activity, "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
				}
			 }
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_phoneregist")){
			//跳到手机注册窗口
			openPhoneRegister();
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_login_existed_account")){
			//跳转到已有账号的登录窗口
			openLogin();
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_dialog_user_show_pwd")){
			//隐藏&显示密码
			togglePasswordVisibility();
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_ConfirmAgreement")){
			//勾选协议
			onAgreementToggled();
		}else if(view.getId() == ResourceHelper.getId("pd_sdk_email_user_agreementUrl")){
			//点击协议
			openAgreementUrl();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_register_email"), container, false);
		bindViews(contentView);
		initData();
		bindListeners();
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		// Clears view references and entered text. activity and arguments are kept, and an already
		// scheduled lock timer still runs.
		super.onDestroy();
		backImage = null;
		registerButton = null;
		phoneRegisterButton = null;
		existingAccountButton = null;
		showPasswordCheckBox = null;
		agreementCheckBox = null;
		emailInput = null;
		passwordInput = null;
		email = null;
		password = null;
		agreementButton = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sizes the dialog window from two dimension resources. This happens after super.onResume,
		// when getDialog() has a window.
		int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	/**
	 * The confirm and login prompts of this dialog; the EmailDialog*Listener classes close them.
	 */
	private AlertDialog confirmDialog;
	private AlertDialog loginDialog;

	/**
	 * These static accessors let the listener classes in this package call private members of a
	 * given dialog.
	 */
	static void performAction(EmailRegisterDialog dialog) {
		dialog.submitRegistration();
	}

	static AlertDialog getConfirmDialog(EmailRegisterDialog dialog) {
		return dialog.confirmDialog;
	}

	static AlertDialog getLoginDialog(EmailRegisterDialog dialog) {
		return dialog.loginDialog;
	}

	static Activity getAttachedActivity(EmailRegisterDialog dialog) {
		return dialog.activity;
	}

	static Bundle getArgumentsBundle(EmailRegisterDialog dialog) {
		return dialog.arguments;
	}

	/**
	 * Reports a guest login reply to the game, saves the account under the entered email and
	 * closes the activity. A reply without token and userid is reported as a failed login.
	 */
	static void handleGuestLoginData(EmailRegisterDialog dialog, String data) {
		try {
			// data must be the text of a JSON object. A parse error or a missing key jumps to the
			// catch, so nothing is saved and the activity stays open.
			JSONObject obj = new JSONObject(data);
			String token = obj.getString("token");
			String userId = obj.getString("userid");
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			bundle.putString("userid", userId);
			// The success is reported before the account is saved and the activity is finished.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			// Saved under dialog.email, the last submitted email, which is null once onDestroy has
			// run.
			AccountDatabase.getInstance().saveAccount(dialog.email, token, userId, "ACCOUNT", "guest_acc_type");
			dialog.activity.finish();
		} catch (Exception e) {
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	/**
	 * Code 10111107 leads to the phone registration screen; other failures were already logged.
	 */
	static void handleGuestLoginFailure(EmailRegisterDialog dialog, int code, String message, Object data) {
		if (code == 10111107) {
			dialog.openPhoneRegister();
		}
	}
}
