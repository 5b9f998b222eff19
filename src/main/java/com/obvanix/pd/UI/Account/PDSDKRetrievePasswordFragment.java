/*
 * Runs a dialog that resets a password using a code sent to an account, which may be either a
 * phone number or an email address. onCreateView finds the views, reads the argument Bundle and
 * wires one click listener, and onClick routes each tap by view id. Requesting a code checks only
 * the account and then starts the countdown. A commit tap is guarded by the isNetwork lock, which
 * startTimer clears after a delay. The commit path validates all three inputs and sends the
 * request. On success the account and new password are put into the argument Bundle and passed to
 * the host activity's auto-login screen.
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

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.CountDownHelper;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private EditText account;
    private EditText code;
    private EditText pwd;
    private Button getCode;
    private Button commit;
    private CheckBox show;
    private Activity mActivity;
    /**
     * The argument Bundle; initData writes into it without a null check, so newInstance must be
     * given a non-null Bundle.
     */
    private Bundle mBundle;
    /**
     * Bound to getCode in initData, started when a code request starts, ended when that request
     * fails, and cancelled in onDestroy.
     */
    private CountDownHelper mCountTime = new CountDownHelper(60100,1000);

    /**
     * StrAccount and mStrPwd are read again in the success callback, so they hold whatever was
     * last stored when the response arrives.
     */
    private String StrAccount;
    private String mStrCode;
    private String mStrPwd;
    /**
     * Locks the commit button. It is cleared only by the timer task in startTimer, after the delay
     * from RetryDelay.getDelay().
     */
    private boolean isNetwork = false;//判断是否完成网络请求


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because initData and initEvent use the views it stores.
        View root = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_retrieve_pwd"),container,false);
        initView(root);
        initData();
        initEvent();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume to give the dialog the fixed size from these two dimens.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width,height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_back"));
        account = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_account"));
        code = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_code"));
        pwd = (EditText)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_pwd"));
        getCode = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_getcode"));
        commit = (Button)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_commit"));
        show = (CheckBox)view.findViewById(ResourceHelper.getId("pd_sdk_user_retrieve_show_pwd"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        show.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        mCountTime.bindButton(getCode);
        mCountTime.setFinishText("重新获取");
        // The tag 1008 is set as soon as the view is created and written again on success.
        mBundle.putInt("content_type", 1008);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_back")) {
            doBack();
        }
        // The get-code button has no lock of its own; the countdown helper bound to it is its only
        // limit.
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_getcode")) {
            doGetPhoneCode();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_show_pwd")) {
            doShowPassword();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_retrieve_commit")) {
            if (isNetwork==false) {
                // The lock is set before validation, so a commit with bad input still blocks
                // further commits until the timer runs.
                isNetwork = true;
                startTimer();
                // Exceptions from reading input or starting the request become a toast; the lock
                // stays set until the timer clears it.
                try {
                    doChangePassword();
                }catch (Exception e) {
                    PDLog.e("网络请求异常");
                    Toast.makeText(mActivity,"网络请求异常,请重试",Toast.LENGTH_SHORT).show();
                }

            }else if (isNetwork==true) {
                // Unlike the register screen, a tap while the lock is set tells the user to wait.
                Toast.makeText(mActivity,"正在请求网络,请稍后再点",Toast.LENGTH_SHORT).show();
            }
        }
    }

    //开启定时器
    public void startTimer() {
        // A new Timer per commit; its task runs on the Timer's own thread, clears the lock and
        // then ends the Timer.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        long delay = RetryDelay.getDelay();//设置延迟
        timer.schedule(task, delay);
    }
    private void doShowPassword() {
        // A checked box shows the password plainly; an unchecked box masks it again.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void doBack() {
        dismiss();
    }

    /**
     * Sets arguments and the dialog style before the dialog is shown.
     */
    public static PDSDKRetrievePasswordFragment newInstance(Bundle bundle) {
        PDSDKRetrievePasswordFragment fragment = new PDSDKRetrievePasswordFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for messages and for casts to PDSDKMainActivity, which the host activity must be.
        this.mActivity = activity;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        back = null;
        account = null;
        code = null;
        pwd = null;
        getCode = null;
        commit = null;
        show = null;
        mCountTime.cancel();
        StrAccount = null;
        mStrCode = null;
        mStrPwd = null;
    }


    private void doGetPhoneCode() {
        StrAccount = account.getText().toString();
        // The account is accepted if it is either a valid phone number or a valid email address;
        // otherwise a message is shown and no request is sent.
        if (!InputValidator.isPhone(StrAccount)&&!InputValidator.isEmail(StrAccount)) {
            PDLog.e("帐号格式错误");
            MessageUtils.showMessage(mActivity,"帐号格式错误");
            return;
        }

        if (InputValidator.isPhone(StrAccount)||InputValidator.isEmail(StrAccount)) {
            PDRetrieveRequest.PDRetrieveGetCode(mActivity, StrAccount, new HttpApi.Callback<ApiResponse>() {
                @Override
                public void onStart() {
                    // The countdown starts as the request starts.
                    mCountTime.start();
                }

                @Override
                public void onSuccess(int statusCode, ApiResponse result) {
                    PDLog.i("RetrieveGetCode onSuccess");
                }

                @Override
                public void onFailed(int statusCode, String content) {
                    PDLog.e("RetrieveGetCode failed " + statusCode + " " + content);
                    // A failed request ends the countdown at once by calling the helper's
                    // onFinish.
                    mCountTime.onFinish();
                }
            });
        }

    }

    /**
     * The inputs are checked in order: account, then code, then password. The first check that
     * fails shows its message and returns before any request is made.
     */
    private void doChangePassword() {
        StrAccount = account.getText().toString();
        mStrCode = code.getText().toString();
        mStrPwd = pwd.getText().toString();
        if (!InputValidator.isPhone(StrAccount)&&!InputValidator.isEmail(StrAccount)) {
            MessageUtils.showMessage(mActivity,"帐号格式错误");
            return;
        }
        if (!InputValidator.isVerifyCode(mStrCode)) {
            MessageUtils.showMessage(mActivity,"验证码格式错误");
            return;
        }
        if (!InputValidator.isPassword(mStrPwd)) {
            MessageUtils.showMessage(mActivity,"密码格式错误");
            return;
        }
        PDRetrieveRequest.PDRetrieve(mActivity, StrAccount, mStrCode, mStrPwd, new HttpApi.Callback<ApiResponse>() {
            // Here the progress message is shown from onStart, and onSuccess and onFailed both
            // hide it; its onTimeout does nothing.
            @Override
            public void onStart() {

                ((PDSDKMainActivity) mActivity).showMessageFragment(
                        (String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_changepasswording")),
                        new LoadingDialogFragment.TimeoutListener() {
                            @Override
                            public void onTimeout() {

                            }
                });
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse result) {
                PDLog.i("Retrieve onSuccess");

                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                // Success puts the tag, the account as login name and the new password into the
                // Bundle, then opens the auto-login screen with it.
                mBundle.putInt("content_type", 1008);
                mBundle.putString("login_name",StrAccount);
                mBundle.putString("login_password",mStrPwd);
                ((PDSDKMainActivity) mActivity).showFragment("PDSDKAutoLoginFragment",mBundle);
            }

            @Override
            public void onFailed(int statusCode, String content) {
                // Failure only logs the status and body and hides the progress message; the typed
                // input stays in place.
                PDLog.e("Retrieve failed " + statusCode + " " + content);
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
            }
        });
    }


}
