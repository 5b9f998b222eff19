/*
 * Shows a phone registration form with an SMS code step as a dialog fragment, and handles all of
 * its taps in one click method. onCreateView inflates the layout and calls bindViews, initData and
 * bindListeners in that order, since initData binds the countdown to the code button that
 * bindViews finds. Requesting a code needs the agreement box ticked and a valid phone number, and
 * it starts the countdown on the code button. Registering also needs a valid code and password and
 * shows a loading message while the request runs. On success it passes the phone and password to
 * the auto-login fragment through the shared arguments Bundle. A time-based flag blocks repeated
 * register taps.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.util.CountDownHelper;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegisterDialog extends BaseDialogFragment2 implements View.OnClickListener {

    /**
     * Set in onAttach. It is cast to PDSDKMainActivity for every screen change and loading
     * message, so the host must be that activity.
     */
    private Activity activity;
    private ImageView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button agreementUrlButton;

    //注册按钮
    private Button registerButton;
    //用邮箱注册
    private Button emailRegisterButton;
    //已有帐号，去登陆注册
    private Button loginButton;
    //反藏密码部件
    private CheckBox showPasswordCheckBox;
    private CheckBox agreementCheckBox;

    //玩家的手机号
    private String phone;
    //短信验证码
    private String code;
    private String password;
    /**
     * Set on a register tap and cleared only by the releaseRegisterLock timer, whatever the
     * request's outcome.
     */
    private boolean isRegistering = false;
    /**
     * The fragment's own arguments Bundle. Screen changes and a successful registration write into
     * it before it is passed on.
     */
    private Bundle arguments;
    /**
     * Bound to getCodeButton in initData and stopped in onDestroy.
     */
    private CountDownHelper countdownTimer = new CountDownHelper(60100L, 1000L);

    /**
     * 实例化
     *
     * @param args Bundle对象
     */
    public static PhoneRegisterDialog newInstance(Bundle args) {
        PhoneRegisterDialog fragment = new PhoneRegisterDialog();
        fragment.setArguments(args);
        // setStyle is applied here so that it takes effect before the dialog is created.
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    private void onAgreementToggled() {
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * 打开邮箱注册
     */
    private void openEmailRegister() {
        // Writes content_type 1006 into the shared Bundle before the email registration fragment
        // receives it; openLogin writes the same value.
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).showFragment("PDSDKRegisterByEmailFragment", arguments);
    }

    /**
     * 显示登录
     */
    private void openLogin() {
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
    }

    private void togglePasswordVisibility() {
        // Called from the click listener after the box has toggled, so checked shows the password
        // plainly and unchecked masks it.
        if (showPasswordCheckBox.isChecked()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 提交注册
     */
    private void submitRegistration() {
        //用户输入的手机号
        phone = phoneInput.getText().toString();
        //用户输入的短信验证码
        code = codeInput.getText().toString();
        //用户输入的密码
        password = passwordInput.getText().toString();
        // Checks run phone, then code, then password, and only the first failure is shown. The
        // lock taken in onClick stays set either way.
        if (!InputValidator.isPhone(phone)) {
            PDLog.e("手机格式错误");
            MessageUtils.showMessage(activity, "手机号格式错误");
        } else if (!InputValidator.isVerifyCode(code)) {
            PDLog.e("手机验证码格式错误");
            MessageUtils.showMessage(activity, "验证码格式错误");
        } else if (!InputValidator.isPassword(password)) {
            PDLog.e("密码格式错误");
            MessageUtils.showMessage(activity, "密码格式错误");
        } else {
            ((PDSDKMainActivity) activity).showMessageFragment((String) activity.getText(ResourceHelper.getStringId("pd_sdk_msg_registering")), new LoadingDialogFragment.TimeoutListener() {
                @Override
                public void onTimeout() {

                }
            });
            // Both onFailed and the success path close the loading message opened just above. A
            // failure leaves the form open with its input.
            PDRegisterRequest.PDRegistByPhone(activity, phone, code, password, new HttpApi.Callback() {

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    PDLog.e("RegistByPhone failed " + errorCode + " " + errorMessage);
                    ((PDSDKMainActivity) activity).dismissMessageFragment();
                }

                public void handleSuccess(int code, ApiResponse response) {
                    PDLog.i("RegistByPhone onSuccess");
                    ((PDSDKMainActivity) activity).dismissMessageFragment();
                    // The phone number goes into the shared Bundle as login_name, along with
                    // content_type 1006 and the password. Then the auto-login fragment is shown
                    // with that Bundle and this dialog closes.
                    arguments.putInt("content_type", 1006);
                    arguments.putString("login_name", phone);
                    arguments.putString("login_password", password);
                    ((PDSDKMainActivity) activity).showFragment("PDSDKAutoLoginFragment", arguments);
                    dismiss();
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
     * 请求注册验证码
     */
    private void requestRegisterCode() {
        //用户输入的手机号
        phone = phoneInput.getText().toString();
        // Only the phone number is checked here; onClick has already checked the agreement box
        // before calling this.
        if (!InputValidator.isPhone(phone)) {
            PDLog.e("手机号格式错误");
            MessageUtils.showMessage(activity, "手机号格式错误");
        } else {
            // The countdown starts in onStart, when the request begins, and onFailed calls its
            // onFinish. A successful reply leaves the countdown running.
            PDRegisterRequest.PDGetRegistByPhoneCode(activity, phone, new HttpApi.Callback() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    PDLog.e("GetRegistByPhoneCode failed " + errorCode + " " + errorMessage);
                    countdownTimer.onFinish();
                }

                public void handleSuccess(int code, ApiResponse response) {
                    PDLog.i("GetRegistByPhoneCode onSuccess");
                }

                @Override
                public void onStart() {
                    countdownTimer.start();
                }

                @Override
                public void onSuccess(int code, Object data) {
                    handleSuccess(code, (ApiResponse) data);
                }
            });
        }
    }

    /**
     * 检查是否同意协议
     *
     * @return boolean true同意, false否
     */
    private boolean checkAgreement() {
        // Returns false and shows the agreement message when the box is unticked. initData ticks
        // it, so the check passes by default.
        if (agreementCheckBox.isChecked()) {
            return true;
        } else {
            MessageUtils.showMessage(activity, "请确认青岚协议");
            return false;
        }
    }

    /**
     * 跳转协议
     */
    private void openAgreementUrl() {
        //使用Intent跳转到浏览器打开协议网址
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // If no installed app handles this ACTION_VIEW intent, startActivity throws
        // ActivityNotFoundException.
        Uri url = Uri.parse(PDHttpEndpoints.AGREEMENT_URL);
        intent.setData(url);
        startActivity(intent);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Needs getCodeButton and agreementCheckBox from bindViews. The finish text is set here,
        // before any countdown can start.
        arguments = getArguments();
        countdownTimer.bindButton(getCodeButton);
        countdownTimer.setFinishText("重新获取");
        agreementCheckBox.setChecked(true);
    }

    /**
     * Views are found by resource name through ResourceHelper, so these names must exist in the
     * pd_sdk_dialog_user_register_phone layout.
     */
    @Override
    protected void bindViews(View view) {
        //返回按钮
        backButton = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_back"));
        //手机号
        phoneInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_phone"));
        //验证码
        codeInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_code"));
        //密码输入的地方
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_pwd"));
        //点击获取验证码按钮
        getCodeButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_diaolog_user_getcode"));
        //打开协议网址
        agreementUrlButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl"));
        //用手机注册
        registerButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist"));
        //用邮箱注册
        emailRegisterButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_emailregist"));
        //已有账号，去登陆
        loginButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account"));
        //反藏或者显示密码
        showPasswordCheckBox = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_show_pwd"));
        //协议，判断是否勾选
        agreementCheckBox = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_user_ConfirmAgreement"));

    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementUrlButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        emailRegisterButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void releaseRegisterLock() {
        // The Timer is a final local so that the task can cancel its own timer once it has cleared
        // the flag.
        final Timer timer = new Timer();
        TimerTask releaseTask = new TimerTask() {
            @Override
            public void run() {
                isRegistering = false;
                timer.cancel();
            }
        };
        // Each call starts a new Timer thread that clears the flag after the delay and then ends.
        timer.schedule(releaseTask, RetryDelay.getDelay());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // These are independent ifs, so every test runs on each tap. Because && stops at the first
        // false, checkAgreement and its message run only when the tapped view is the code or
        // register button.
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist_back")) {
            dismissDialog();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_diaolog_user_getcode") && checkAgreement()) {
            requestRegisterCode();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_show_pwd")) {
            togglePasswordVisibility();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_ConfirmAgreement")) {
            onAgreementToggled();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl")) {
            openAgreementUrl();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist") && checkAgreement() && !isRegistering) {
            // The lock is set and its release scheduled before submitting. A second tap within
            // RetryDelay.getDelay() milliseconds is then ignored, even if the first tap failed
            // validation.
            isRegistering = true;
            releaseRegisterLock();
            try {
                submitRegistration();
            } catch (Exception e) {
                // Catches only what submitRegistration throws during this call; the lock stays set
                // until its timer clears it.
                PDLog.e("网络请求异常");
                Toast.makeText(activity, "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account")) {
            openLogin();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_emailregist")) {
            openEmailRegister();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the view itself. The views must be found
        // before the countdown is bound and the listeners are attached.
        View contentView = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_register_phone"), container, false);
        bindViews(contentView);
        initData();
        bindListeners();
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Clears views and entered text and stops the countdown. The activity and arguments
        // fields are kept.
        super.onDestroy();
        backButton = null;
        phoneInput = null;
        codeInput = null;
        passwordInput = null;
        getCodeButton = null;
        agreementUrlButton = null;
        registerButton = null;
        emailRegisterButton = null;
        loginButton = null;
        showPasswordCheckBox = null;
        agreementCheckBox = null;
        countdownTimer.cancel();
        phone = null;
        code = null;
        password = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window from two dimension resources after super.onResume, when getDialog() has
        // a window.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
