/*
 * Shows a phone-number sign-up form inside a dialog fragment hosted by PDSDKMainActivity, and
 * routes each click through onClick to field validation, SMS-code requests, navigation or
 * submission. onCreateView inflates the layout, then calls bindViews, initData and bindListeners
 * in that order, because the last two use the views that bindViews finds. The register click is
 * guarded by the requesting flag, which startRequestLock clears on a timer thread after
 * RetryDelay.getDelay() ms. A successful registration stores the phone and password in the
 * fragment's argument bundle and hands that bundle to the auto-login fragment. The back key, the
 * back icon, the login link and the email link also swap fragments through the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.util.CountDownHelper;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterByPhoneDialog extends BaseDialogFragment2 implements View.OnClickListener {
    private ImageView backView;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button agreementUrlButton;
    private Button registerButton;
    private Button emailRegisterButton;
    private Button loginButton;
    private CheckBox showPasswordCheck;
    private CheckBox agreementCheck;
    /**
     * Host captured in onAttach; every navigation and message call casts it to PDSDKMainActivity,
     * and that cast throws ClassCastException under any other host.
     */
    private Activity activity;
    /**
     * These three fields are copies of the text fields taken when a button is pressed; the success
     * callback reads phone and password from here, not from the views.
     */
    private String phone;
    private String smsCode;
    private String password;
    /**
     * Same Bundle object that getArguments() returns, assigned in initData; the navigation methods
     * write into it before passing it on, so it must be non-null.
     */
    private Bundle arguments;
    /**
     * Drives the get-code button; initData binds it to that button, the code request's onStart
     * starts it, a failed request calls onFinish, and onDestroy cancels it.
     */
    private CountDownHelper countdown = new CountDownHelper(60100L, 1000L);
    /**
     * Set by a register click and cleared only by the startRequestLock timer, never by the
     * request's result, so the lock lasts the full delay however fast the server answers.
     */
    private boolean requesting = false;



    /**
     * Builds the dialog with the given arguments and the SDK main dialog style; pass a non-null
     * bundle, since goToLogin and the success path write into it.
     */
    public static RegisterByPhoneDialog newInstance(Bundle args) {
        RegisterByPhoneDialog dialog = new RegisterByPhoneDialog();
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }


    private void onAgreementToggled() {
    }

    /**
     * Writes content_type 1006 into the shared bundle and asks the host to show the login
     * fragment; both the back icon and the hardware back key lead here.
     */
    private void goToLogin() {
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
    }

    private void goToEmailRegister() {
        arguments.putInt("content_type",1006);
        ((PDSDKMainActivity)activity).showFragment( "PDSDKRegisterByEmailFragment", arguments);
    }

    /**
     * Same steps as goToLogin, reached from the existing-account link.
     */
    private void goToLoginExisting() {
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity)activity).showFragment("PDSDKLoginFragment", arguments);
    }


    /**
     * The checkbox has already toggled by the time its click listener runs, so checked shows the
     * password as plain text and unchecked masks it again.
     */
    private void togglePasswordVisibility() {
        if(showPasswordCheck.isChecked()){
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Reads all three fields, then checks phone, code and password in that order, stopping at the
     * first failure with a message; only a fully valid form shows the registering message and
     * sends the request.
     */
    private void submitRegister() {
        phone = phoneInput.getText().toString();//电话
        smsCode = codeInput.getText().toString();//验证码
        password = passwordInput.getText().toString();//密码
        if (!InputValidator.isPhone(phone)) {
            PDLog.e("手机格式错误");
           MessageUtils.showMessage(activity,activity.getString(ResourceHelper.getStringId("pd_sdk_error_phone_str")));
        }else if(!InputValidator.isVerifyCode(smsCode)){
            PDLog.e("手机验证码格式错误");
            MessageUtils.showMessage(activity,activity.getString(ResourceHelper.getStringId("pd_sdk_error_phonecode_str")));
        }else if(!InputValidator.isPassword(password)){
            PDLog.e("密码格式错误");
            MessageUtils.showMessage(activity,activity.getString(ResourceHelper.getStringId("pd_sdk_error_Password")));
        }
        else{
            ((PDSDKMainActivity) activity).showMessageFragment((String) activity.getText(ResourceHelper.getStringId("pd_sdk_msg_registering")), new LoadingDialogFragment.TimeoutListener() {
                @Override
                public void onTimeout() {

                }
            });
            PDRegisterRequest.PDRegistByPhone(activity, phone, smsCode, password, new AccountApi.TypedCallback(){
                public void handleSuccess(int statusCode, ApiResponse data) {
                    PDLog.i("RegistByPhone onSuccess");
                    ((PDSDKMainActivity)activity).dismissMessageFragment();
                    // The registered phone and plain password go into the bundle so the auto-login
                    // fragment can sign in with them.
                    arguments.putInt("content_type", 1006);
                    arguments.putString("login_name",RegisterByPhoneDialog.this.phone);
                    arguments.putString("login_password",RegisterByPhoneDialog.this.password);
                    ((PDSDKMainActivity)activity).showFragment("PDSDKAutoLoginFragment",
                            RegisterByPhoneDialog.this.arguments);
                }

                @Override
                public void onFailed(int statusCode, String message, Object data) {
                    // A failure only logs and removes the progress message; no error text is shown
                    // and the user stays on the form.
                    PDLog.e("RegistByPhone failed " + statusCode + " " + message);
                    ((PDSDKMainActivity)activity).dismissMessageFragment();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code, Object data) {
                    // Casts the untyped result to ApiResponse and forwards it to handleSuccess
                    // above.
                    handleSuccess(code,(ApiResponse)data);
                }
            });
        }
    }


    /**
     * Validates only the phone field; the countdown starts from the request's onStart callback
     * rather than here, so an invalid phone leaves the button untouched.
     */
    private void sendSmsCode() {
        phone = phoneInput.getText().toString();
        if(!InputValidator.isPhone(phone)) {
            PDLog.e("手机号格式错误");
            MessageUtils.showMessage(activity,activity.getString(ResourceHelper.getStringId("pd_sdk_error_phone_str")));
        }else {
            PDRegisterRequest.PDGetRegistByPhoneCode(activity, phone, new AccountApi.TypedCallback() {
                @Override
                public void onStart() {
                    countdown.start();
                }

                @Override
                public void onSuccess(int code, Object data) {
                    logSuccess(code, (ApiResponse) data);
                }

                @Override
                public void onFailed(int statusCode, String message, Object data) {
                    PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + message);
                    // Ends the countdown early so the button can be pressed again after a failed
                    // code request.
                    countdown.onFinish();
                }


                public void logSuccess(int code, ApiResponse data) {
                    PDLog.i("GetRegistByPhoneCode onSuccess");
                }
            });
        }
    }

    /**
     * Returns whether the agreement box is ticked, and shows a prompt as a side effect when it is
     * not; onClick calls it on both the get-code and register paths.
     */
    private boolean isAgreementChecked() {
        boolean checked;
        if(agreementCheck.isChecked()){
            checked=true;
        }else{
            MessageUtils.showMessage(this.activity,activity.getString(ResourceHelper.getStringId("pd_sdk_toast_please_confirm_agreement")));
            checked=false;
        }
        return checked;
    }

    /**
     * An ACTION_VIEW intent lets the system pick a handler for PDHttpEndpoints.AGREEMENT_URL;
     * startActivity throws ActivityNotFoundException if no app can open it.
     */
    private void openAgreement() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(PDHttpEndpoints.AGREEMENT_URL);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementUrlButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        emailRegisterButton.setOnClickListener(this);
        showPasswordCheck.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // -------------------------------  返回按钮监听  -------------------------------
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goToLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        backView = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_back"));
        phoneInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_phone"));
        codeInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_code"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_pwd"));
        getCodeButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_diaolog_user_getcode"));
        agreementUrlButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl"));//用户协议
        registerButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist"));
        emailRegisterButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_emailregist"));
        loginButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account"));
        showPasswordCheck = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_show_pwd"));
        agreementCheck = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_user_ConfirmAgreement"));
    }

    @Override
    protected void initData() {
        // Must run after bindViews, because it binds the countdown to getCodeButton and ticks
        // agreementCheck, and after onAttach, because it reads a string through activity; the
        // agreement box starts ticked.
        arguments = getArguments();
        countdown.bindButton(getCodeButton);
        countdown.setFinishText(activity.getString(ResourceHelper.getStringId("pd_sdk_btn_getcode_again")));
        agreementCheck.setChecked(true);
    }


    // 延时后解除重复提交锁定
    public void startRequestLock() {
        final Timer timer = new Timer();
        TimerTask releaseLock = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, not the UI thread.
                RegisterByPhoneDialog.this.requesting = false;
                timer.cancel();
            }
        };
        // Each call starts a new Timer thread, which clears the flag after RetryDelay.getDelay()
        // ms and then ends.
        timer.schedule(releaseLock, RetryDelay.getDelay());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the casts and resource lookups elsewhere; onCreateView passes it to the layout
        // lookup, which relies on onAttach having run first.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist_back")) {
            goToLogin();
        }
        // Because && short-circuits, isAgreementChecked and its prompt run only when the get-code
        // button was clicked.
        if (v.getId() == ResourceHelper.getId("pd_sdk_diaolog_user_getcode") && isAgreementChecked()) {
            sendSmsCode();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_show_pwd")) {
            togglePasswordVisibility();
        }
        if (v.getId()==ResourceHelper.getId("pd_sdk_user_ConfirmAgreement")) {
            onAgreementToggled();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl")) {
            openAgreement();
        }
        // The agreement test comes before the lock test, so an unticked box prompts even while
        // locked, while a locked, ticked click is ignored silently. The lock is taken before
        // validation, so a rejected form still blocks resubmission until the timer fires.
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist") && isAgreementChecked()&& !requesting) {
            requesting = true;
            startRequestLock();
            // Catches only exceptions thrown while validating or sending the request, not failures
            // reported later through the callbacks.
            try {
                submitRegister();
            }catch (Exception e){
                PDLog.e("网络请求异常");
                Toast.makeText(activity, activity.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account")) {
            goToLoginExisting();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_emailregist")) {
            goToEmailRegister();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_register_phone", activity), container, false);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the view references and saved input, and cancels the countdown so it stops
        // updating getCodeButton.
        super.onDestroy();
        backView = null;
        phoneInput = null;
        codeInput = null;
        passwordInput = null;
        getCodeButton = null;
        agreementUrlButton = null;
        registerButton = null;
        emailRegisterButton = null;
        loginButton = null;
        showPasswordCheck = null;
        agreementCheck = null;
        countdown.cancel();
        phone = null;
        smsCode = null;
        password = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog window to fixed pixel sizes from dimension resources on every resume,
        // overriding the default dialog size.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
