/*
 * Shows a dialog form for logging in with an account name and password, prefilled from the
 * arguments bundle, and sends the login request. The login button and the keyboard GO action both
 * call checkET, which copies the fields into mAccountStr and mPasswordStr and validates them, and
 * then doLogin. doLogin shows a loading message through the host PDSDKMainActivity and sends the
 * request. On success, DoLoginSuccess reads the token and user id, reports them through
 * PDReflectResult, saves the account with the recorded type and finishes the activity. The
 * register, retrieve-password and look-up-account buttons ask the host activity to show another
 * fragment, passing on the same arguments bundle.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView back;// 返回按钮
    private EditText userName;// 用户名输入框
    private EditText pwd;// 用户密码输入框
    private CheckBox showPwd;// 密码显示按钮
    private Button regist;// 注册按钮
    private Button login;// 登陆按钮
    private Button forgetPwd;
    private Button lookAcconut;
    /**
     * Set by initData from the arguments and overwritten by checkET. The success callback reads it
     * when saving the account, so it must still hold the submitted name when the response arrives.
     */
    private String mAccountStr;
    /**
     * Filled from the arguments only for content type 1007, otherwise by checkET from the password
     * field.
     */
    private String mPasswordStr;
    private Activity mActivity;

    private String type; // 记录登录方式
    /**
     * Blocks repeated login-button clicks: onClick sets it to true and only the timer from
     * startTimer sets it back to false. The request callbacks never clear it.
     */
    private boolean isNetwork = false;
    /**
     * Kept so the other fragments opened from this dialog receive the same arguments.
     */
    private Bundle mBundle;

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        userName = null;
        pwd = null;
        showPwd = null;
        regist = null;
        login = null;
        forgetPwd = null;
        lookAcconut = null;
        mAccountStr = null;
        type = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_login"), container, false);
        // The views must be looked up first, because initData writes into the text fields and
        // initEvent attaches listeners to them.
        initView(ret);
        initData();
        initEvent();
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        // Sizes the dialog window from two dimension resources. This happens here because the
        // dialog window only exists once the fragment is showing.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_login_bain_back"));
        userName = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_username"));
        pwd = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_user_password"));
        showPwd = (CheckBox) view.findViewById(ResourceHelper.getId("pd_sdk_showpassword"));
        regist = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_regist"));
        login = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_login"));
        forgetPwd = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_forget_pwd"));
        lookAcconut = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_user_lookfor_account"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        regist.setOnClickListener(this);
        login.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        lookAcconut.setOnClickListener(this);
        userName.setOnEditorActionListener(this);
        pwd.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        // Requires arguments carrying content_type, as newInstance supplies. Types 1000, 1002 and
        // 1009 prefill only the name, 1007 also prefills the password, and any other value leaves
        // both strings as they were.
        mBundle = getArguments();
        switch (mBundle.getInt("content_type")) {
            case 1000:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1002:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1007:
                mAccountStr = mBundle.getString("login_name");
                mPasswordStr = mBundle.getString("login_password");
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;
        }
        userName.setText(mAccountStr);
        pwd.setText(mPasswordStr);
    }

    /**
     * 软键盘登陆监听回调
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the editor treats each action as consumed, including
        // those it does nothing with.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                pwd.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                // Unlike the login button, this path neither checks nor sets isNetwork and starts
                // no timer, so pressing GO can send a request while a button login is pending.
                type = "acc_acc_type";
                if (checkET()) {
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs that compare against ids looked up by resource name, so each
        // click runs the one branch whose id matches.
        if (v.getId() == ResourceHelper.getId("pd_sdk_login_bain_back")) {
            dismiss();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            // The first valid click sets the flag and starts the timer. Later clicks do nothing
            // until RetryDelay.getDelay() milliseconds have passed, whether or not the request has
            // finished.
            if (checkET() && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    doLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_regist")) {
            doRegist();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_forget_pwd")) {
            doForgetPassword();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_lookfor_account")) {
            openLookAccount();
        }
        if (v.getId() == ResourceHelper.getId("pd_sdk_showpassword")) {
            doChangeShowPassword();
        }
    }

    /**
     * Each call creates a new Timer. It clears isNetwork on that timer's thread after
     * RetryDelay.getDelay() milliseconds, then ends the timer.
     */
    public void startTimer() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        long delay = RetryDelay.getDelay();
        timer.schedule(task, delay);

    }

    /**
     * 检查EditText格式是否正确
     */
    private boolean checkET() {
        //用户名检查
        mAccountStr = userName.getText().toString().toLowerCase().trim();
        mPasswordStr = pwd.getText().toString();
        if (TextUtils.isEmpty(mAccountStr)) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_account"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!InputValidator.isPassword(mPasswordStr)) {
            PDLog.e("密码格式错误");
            MessageUtils.showMessage(mActivity, "密码格式错误");
            return false;
        }
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_connect_net"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        // This is the only shown way the content_type argument that initData reads gets set, so
        // creating the fragment any other way leaves that lookup without its bundle.
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doChangeShowPassword() {
        // When the box is checked, the password shows as plain text; when it is unchecked, the
        // password is masked again.
        if (showPwd.isChecked()) {
            /**设置EditText文本为可见的**/
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            /** 设置EditText文本为隐藏的**/
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Assumes the host activity is a PDSDKMainActivity. The timeout listener passed to the loading
     * message does nothing.
     */
    private void doLogin() {
        ((PDSDKMainActivity) mActivity).showMessageFragment((String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_logining")),
                new LoadingDialogFragment.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                    }
                });
        PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr,
                new HttpApi.Callback<ApiResponse>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ApiResponse result) {
                        PDLog.i("login success");
                        ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                        DoLoginSuccess(result.getData().toString());
                    }

                    @Override
                    public void onFailed(int statusCode, String content) {
                        PDLog.e("login failed  " + statusCode + " " + content);
                        ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                    }

                });
    }

    /**
     * Expects strdata to be a JSON object with string fields "token" and "userid".
     */
    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String strToken = json.getString("token");
            String strUserid = json.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // The caller is told about the success before the account is saved and the activity
            // finished.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            AccountDatabase.getInstance().saveAccount(mAccountStr, strToken, strUserid, "ACCOUNT", type);
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    private void doRegist() {
        ((PDSDKMainActivity) mActivity).showFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void openLookAccount() {
        ((PDSDKMainActivity) mActivity).showFragment("PDSDKLookTemporaryAccount", mBundle);
    }

    private void doForgetPassword() {
        ((PDSDKMainActivity) mActivity).showFragment("PDSDKRetrievePasswordFragment", mBundle);
    }
}
