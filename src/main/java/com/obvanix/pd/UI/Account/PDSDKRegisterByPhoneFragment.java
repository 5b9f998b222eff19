/*
 * Runs a dialog where a user signs up with a phone number, a verification code and a password.
 * onCreateView finds the views, reads the argument Bundle and wires one click listener, and
 * onClick routes each tap by view id. Sending a code, showing the password and registering each
 * require the agreement box to be checked. A register tap sets the isNetwork lock and starts a
 * timer to clear it, then validates the input and sends the request. On success the phone and
 * password go into the same argument Bundle, which is handed to the host activity to open the
 * auto-login screen.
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

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.CountDownHelper;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRegisterByPhoneFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private EditText phone;
    private EditText code;
    private EditText pwd;
    private Button getCode;
    private Button agreementUrl;
    private Button regist;
    private Button emailRegist;
    private Button existingAccount;
    private CheckBox showPwd;
    private CheckBox agreement;
    /**
     * The same Bundle passed to newInstance; keys are written into it before it is forwarded to
     * the next screen, so it must not be null.
     */
    private Bundle bundle;//接收参数
    /**
     * Set in onAttach. Used for messages and toasts, and cast to PDSDKMainActivity for navigation,
     * so the host activity must be of that class.
     */
    private Activity mActivity;
    /**
     * Bound to the get-code button in initData, started when a code request starts, ended early
     * when that request fails, and cancelled in onDestroy.
     */
    private CountDownHelper mCountTime = new CountDownHelper(60100,1000);

    /**
     * mStrPhone and mStrPassword are read again inside the register success callback, so they hold
     * whatever was last stored when the response arrives.
     */
    private String mStrPhone;
    private String mStrCode;
    private String mStrPassword;

    /**
     * Set by a register tap and cleared only by the task from startTimer; while it is true,
     * register taps do nothing and show no message.
     */
    private boolean isNetwork = false;//判断是否完成网络请求

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        phone = null;
        code = null;
        pwd = null;
        getCode = null;
        agreementUrl = null;
        regist = null;
        emailRegist = null;
        existingAccount = null;
        showPwd = null;
        agreement = null;
        // Cancels the countdown while the fragment is destroyed, so it does not keep driving a
        // button that is no longer shown.
        mCountTime.cancel();
        mStrPhone = null;
        mStrCode = null;
        mStrPassword = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that callbacks arriving after a request can still reach the host activity.
        this.mActivity = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, ids, dimens and styles are looked up by name through ResourceHelper. initView
        // must run before initData and initEvent, because both use the views it finds.
        View root = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_register_phone"),container,false);

        initView(root);
        initData();
        initEvent();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the dialog takes the fixed width and height from these two
        // dimens rather than the size of its content.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width,height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_back"));
        phone = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_phone"));
        code = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist_code"));
        pwd = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_pwd"));
        getCode = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_diaolog_user_getcode"));
        agreementUrl = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl"));
        regist = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_regist"));
        emailRegist = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_emailregist"));
        existingAccount = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account"));
        showPwd = (CheckBox)view.findViewById(ResourceHelper.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_user_ConfirmAgreement"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        agreementUrl.setOnClickListener(this);
        regist.setOnClickListener(this);
        emailRegist.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        agreement.setOnClickListener(this);
        existingAccount.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        // Stored once here and reused by each navigation method and by the register success
        // callback.
        bundle = getArguments();
        mCountTime.bindButton(getCode);
        mCountTime.setFinishText("重新获取");
        // Pre-checked, so the first taps on get code, show password and register pass
        // doCheckAgreementStatus.
        agreement.setChecked(true);//默认勾选
    }

    @Override
    public void onClick(View v) {
        // The ids are looked up by name on each tap and compared in separate ifs; a view matches
        // at most one branch because each id is different.
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist_back")) {
            doBack();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_diaolog_user_getcode")) {
            if (doCheckAgreementStatus()) {
                doGetCode();
            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_show_pwd")) {
            if (doCheckAgreementStatus()) {
                doChangePasswordShowStatus();
            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_ConfirmAgreement")) {
            docheckAgreement();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_agreementUrl")) {
            doShowAgreement();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_regist")) {
            // Both conditions must hold; a tap while the lock is set is ignored.
            if (doCheckAgreementStatus()&&isNetwork==false) {
                isNetwork = true;
                // The lock is taken before validation. A tap that fails a format check still
                // blocks further taps until the delay from RetryDelay.getDelay() passes.
                startTimer();
                // Any exception thrown while reading input or starting the request ends here as a
                // toast, and the lock stays set until the timer clears it.
                try {
                    doRegister();
                }catch (Exception e) {
                    PDLog.e("网络请求异常");
                    Toast.makeText(mActivity,"网络请求异常,请重试",Toast.LENGTH_SHORT).show();
                }

            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_login_existed_account")) {
            doLoginByAccount();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_user_emailregist")) {
            doRegisterByEMail();
        }
    }
    //开启定时器
    public void startTimer() {
        // Each call creates its own Timer. The task that clears the lock runs on that Timer's
        // thread, not on the UI thread, and ends it.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        // The delay is in milliseconds, as Timer.schedule expects.
        long delay = RetryDelay.getDelay();//设置延迟
        timer.schedule(task, delay);
    }

    private void docheckAgreement() {

    }

    /**
     * Style and arguments must be set before the dialog is shown; this factory does both.
     */
    public static PDSDKRegisterByPhoneFragment newInstance(Bundle bundle) {
        PDSDKRegisterByPhoneFragment fragment = new PDSDKRegisterByPhoneFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doBack() {
        dismiss();
    }

    private void doRegisterByEMail() {
        // Writes 1006 under content_type into the shared Bundle, then asks the host activity to
        // show the email registration screen with it.
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) mActivity).showFragment("PDSDKRegisterByEmailFragment",bundle);
    }

    private void doLoginByAccount() {
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) mActivity).showFragment("PDSDKLoginFragment",bundle);
    }

    private void doChangePasswordShowStatus() {
        // A checked box shows the text plainly; an unchecked box masks it again.
        if (showPwd.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Validation runs phone, then code, then password; the first check that fails shows its
     * message and returns, so no request is sent.
     */
    private void doRegister() {
        mStrPhone = phone.getText().toString();
        mStrCode = code.getText().toString();
        mStrPassword = pwd.getText().toString();

        if (!InputValidator.isPhone(mStrPhone)) {
            PDLog.e("手机格式错误");
            MessageUtils.showMessage(mActivity,"手机号格式错误");
            return;
        }

        if (!InputValidator.isVerifyCode(mStrCode)) {
            PDLog.e("手机验证码格式错误");
            MessageUtils.showMessage(mActivity,"验证码格式错误");
            return;
        }

        if (!InputValidator.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            MessageUtils.showMessage(mActivity,"密码格式错误");
            return;
        }

        ((PDSDKMainActivity) mActivity).showMessageFragment(
                (String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_registering")),
                new LoadingDialogFragment.TimeoutListener() {
                    @Override
                    public void onTimeout() {

                    }
        });


        // The progress message is shown before the call, and each callback below hides it; its
        // onTimeout does nothing.
        PDRegisterRequest.PDRegistByPhone(mActivity, mStrPhone, mStrCode, mStrPassword, new HttpApi.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ApiResponse result) {
                PDLog.i("RegistByPhone onSuccess");
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                // Success adds the tag, the phone as login name and the password to the Bundle,
                // opens the auto-login screen with it, then closes this dialog.
                bundle.putInt("content_type", 1006);
                bundle.putString("login_name",mStrPhone);
                bundle.putString("login_password",mStrPassword);
                ((PDSDKMainActivity) mActivity).showFragment("PDSDKAutoLoginFragment",bundle);
                dismiss();
            }

            @Override
            public void onFailed(int statusCode, String content) {
                // Failure only logs the status and body and hides the progress message; the typed
                // input stays in place for another try.
                PDLog.e("RegistByPhone failed " + statusCode + " " + content);
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();

            }
        });



    }

    /**
     * Only the phone is checked here; onClick has already checked the agreement box.
     */
    private void doGetCode() {
        mStrPhone = phone.getText().toString();
        if (!InputValidator.isPhone(mStrPhone)) {
            PDLog.e("手机号格式错误");
            MessageUtils.showMessage(mActivity,"手机号格式错误");
            return;
        }

        PDRegisterRequest.PDGetRegistByPhoneCode(mActivity, mStrPhone, new HttpApi.Callback<ApiResponse>() {
            @Override
            public void onStart() {
                // The countdown starts when the request starts, not when a code is confirmed as
                // sent.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse result) {
                PDLog.i("GetRegistByPhoneCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String content) {
                PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + content);
                // Calls the helper's onFinish directly to end the countdown at once after a failed
                // request.
                mCountTime.onFinish();
            }
        });
    }

    /**
     * Returns true when the box is checked; otherwise shows a prompt and returns false.
     */
    private boolean doCheckAgreementStatus() {
        boolean hasCheckedAgreement = true;
        if (!agreement.isChecked()) {
            MessageUtils.showMessage(mActivity,"请确认星海协议");
            hasCheckedAgreement = false;
        }

        return hasCheckedAgreement;
    }

    private void doShowAgreement() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        // If no app on the device can open the URL, startActivity throws
        // ActivityNotFoundException, which is not caught on this path.
        startActivity(intent);
    }
}
