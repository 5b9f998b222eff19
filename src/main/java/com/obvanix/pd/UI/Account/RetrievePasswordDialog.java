/*
 * Shows a password-reset form in a dialog fragment: the user enters a phone number or email
 * address, requests a verification code, then submits the code together with a new password.
 * onClick sends each click to the close, get-code, show-password or submit handler. Submit is
 * guarded by the requesting flag, which a timer from startRequestLock clears after
 * RetryDelay.getDelay() ms. The countdown on the get-code button starts when the code request
 * starts and is finished early if the request fails. A successful reset writes the account and new
 * password into the argument bundle and hands it to PDSDKMainActivity's auto-login fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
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
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.pd.util.CountDownHelper;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class RetrievePasswordDialog extends BaseDialogFragment2 implements View.OnClickListener {
    private ImageView backView;
    private EditText accountInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button submitButton;
    private CheckBox showPasswordCheck;
    /**
     * The bundle that getArguments() returns; initData writes into it at once, and the success
     * path adds the credentials.
     */
    private Bundle arguments;
    private Activity activity;
    /**
     * Drives the get-code button; the request's onStart starts it, onFailed ends it early, and
     * onDestroy cancels it.
     */
    private CountDownHelper countdown = new CountDownHelper(60100L, 1000L);
    /**
     * Set on submit and cleared only by the startRequestLock timer; while it is set, further
     * submit clicks just show a wait toast.
     */
    private boolean requesting = false;
    /**
     * These three fields are text captured at click time; handleSuccess reads account and password
     * from here.
     */
    private String account;
    private String code;
    private String password;



    /**
     * args must be non-null: initData reads it back with getArguments() and writes into it.
     */
    public static RetrievePasswordDialog newInstance(Bundle args) {
        RetrievePasswordDialog dialog = new RetrievePasswordDialog();
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    /**
     * Runs after the checkbox has toggled; checked shows the password as plain text, unchecked
     * masks it.
     */
    private void togglePasswordVisibility() {
        if(showPasswordCheck.isChecked()){
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Dismisses this dialog directly instead of switching fragments through the host.
     */
    private void closeDialog() {
        dismiss();
    }

    /**
     * The account passes if it is either a valid phone number or a valid email; any input rejected
     * by the first test gets an error message, and every other input reaches the request.
     */
    private void sendCode() {
        account = accountInput.getText().toString();
        if(!InputValidator.isPhone(account)&&!InputValidator.isEmail(account)){
            PDLog.e("帐号格式错误");
            MessageUtils.showMessage(activity,"帐号格式错误");
        }else if(InputValidator.isPhone(account)||InputValidator.isEmail(account)){
            // onStart begins the countdown and onFailed finishes it so a code can be requested
            // again; success only logs.
            PDRetrieveRequest.PDRetrieveGetCode(activity,account,new HttpApi.Callback(){
                public void logSuccess(int statusCode, ApiResponse data) {
                    PDLog.i("RetrieveGetCode onSuccess");
                }

                @Override
                public void onFailed(int statusCode, String message) {
                    PDLog.e("RetrieveGetCode failed " + statusCode + " " + message);
                    RetrievePasswordDialog.this.countdown.onFinish();
                }

                @Override
                public void onStart() {
                    RetrievePasswordDialog.this.countdown.start();
                }

                @Override
                public void onSuccess(int code, Object data) {
                    logSuccess(code,(ApiResponse)data);
                }
            });
        }
    }


    /**
     * Checks account, code and password in that order and shows the first error; only a fully
     * valid form sends the reset request, and unlike sign-up no agreement box is checked.
     */
    private void submitRetrieve() {
        account = accountInput.getText().toString();
        code = codeInput.getText().toString();
        password = passwordInput.getText().toString();
        if(!InputValidator.isPhone(account)&&!InputValidator.isEmail(account)){
            MessageUtils.showMessage(activity,"帐号格式错误");
        }else if(!InputValidator.isVerifyCode(code)){
            MessageUtils.showMessage(activity,"验证码格式错误");
        }else if(!InputValidator.isPassword(password)){
            MessageUtils.showMessage(activity,"密码格式错误");
        }
        else{
            PDRetrieveRequest.PDRetrieve(activity,account,code,password,new HttpApi.Callback(){
                public void handleSuccess(int statusCode, ApiResponse data) {
                    PDLog.i("Retrieve onSuccess");
                    ((PDSDKMainActivity)activity).dismissMessageFragment();
                    // Puts the account and the new password in plain text into the bundle, so the
                    // auto-login fragment signs in with the fresh credentials.
                    arguments.putInt("content_type", 1008);
                    arguments.putString("login_name", RetrievePasswordDialog.this.account);
                    arguments.putString("login_password", RetrievePasswordDialog.this.password);
                    ((PDSDKMainActivity)RetrievePasswordDialog.this.activity).showFragment("PDSDKAutoLoginFragment", RetrievePasswordDialog.this.arguments);
                }

                @Override
                public void onFailed(int statusCode, String message) {
                    // A failure only logs and removes the progress message; no error text is shown
                    // and the user stays on the form.
                    PDLog.e("Retrieve failed " + statusCode + " " + message);
                    ((PDSDKMainActivity)activity).dismissMessageFragment();
                }

                // Shows a progress message when the request begins, and both results dismiss
                // it. The timeout listener does nothing.
                @Override
                public void onStart() {
                    ((PDSDKMainActivity)RetrievePasswordDialog.this.activity).showMessageFragment((String)RetrievePasswordDialog.this.activity.getText(ResourceHelper.getStringId("pd_sdk_msg_changepasswording")), new LoadingDialogFragment.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                        }
                    });
                }

                @Override
                public void onSuccess(int code, Object data) {
                    handleSuccess(code,(ApiResponse)data);
                }
            });
        }
    }


    @Override
    protected void initData() {
        arguments = getArguments();
        countdown.bindButton(getCodeButton);
        countdown.setFinishText("重新获取");
        arguments.putInt("content_type", 1008);
    }

    @Override
    protected void bindViews(View view) {
        backView = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_back"));
        accountInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_account"));
        codeInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_code"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_pwd"));
        getCodeButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_getcode"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_commit"));
        showPasswordCheck = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_show_pwd"));
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        showPasswordCheck.setOnClickListener(this);
    }

    // 延时后解除重复提交锁定
    public void startRequestLock() {
        final Timer timer = new Timer();
        TimerTask releaseLock = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the next submit click then reads the cleared flag on
                // the UI thread.
                RetrievePasswordDialog.this.requesting = false;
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
        // Kept for the casts, messages and toasts elsewhere, which all assume this host.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_back")) {
            closeDialog();
        }
        if(v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_getcode")){
            sendCode();
        }
        if(v.getId()==ResourceHelper.getId("pd_sdk_user_retrieve_show_pwd")){
            togglePasswordVisibility();
        }
        if(v.getId()==ResourceHelper.getId("pd_sdk_user_retrieve_commit")){
            if (!requesting) {
                requesting = true;
                startRequestLock();
                try {
                    submitRetrieve();
                }catch (Exception e){
                    PDLog.e("网络请求异常");
                    Toast.makeText(activity, "网络请求异常,请重试", Toast.LENGTH_SHORT).show();

                }
            } else if (requesting) {
                Toast.makeText(activity, "正在请求网络,请稍后再点", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bind views first, then initData (which binds the countdown to a view),
        // then listeners.
        View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_retrieve_pwd"),container,false);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the views and saved input, and cancels the countdown so it stops touching
        // getCodeButton.
        super.onDestroy();
        backView = null;
        accountInput = null;
        codeInput = null;
        passwordInput = null;
        getCodeButton = null;
        submitButton = null;
        showPasswordCheck = null;
        countdown.cancel();
        account = null;
        code=null;
        password=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the window to fixed pixel sizes from dimension resources on every resume,
        // overriding the default dialog size.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
