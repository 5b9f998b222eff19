/*
 * Shows a dialog where a user types an account and password for a guest-style account and logs in
 * with them. The login button runs checkET to validate the input, then guards against repeat taps
 * with isNetwork and a one-shot timer, then calls doLogin, which sends the request through
 * PDLoginRequest.PDRecodeLogin. On success, DoLoginSuccess reports the token and userid, saves the
 * account under a "Guest_" name with type guest_acc_type, and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The back button only dismisses this dialog. Every login step runs from the login button's click.
 */
public class PDSDKLookTemporaryAccount extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;

    private ImageView back;
    private EditText account;
    private EditText pwd;
    private Button login;
    private String mAccount;
    private String mPwd;
    private String type;

    /**
     * volatile because the Timer thread clears it while onClick reads and sets it on the UI
     * thread.
     */
    private volatile boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        account = null;
        pwd = null;
        login = null;
        mPwd = null;
        type = null;
        mAccount = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_look_account"), container, false);
        initView(ret);
        initData();
        initEvent();
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        int w = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        back = view.findViewById(ResourceHelper.getId("pd_sdk_look_account_back"));
        account = view.findViewById(ResourceHelper.getId("pd_sdk_look_account_uid"));
        pwd = view.findViewById(ResourceHelper.getId("pd_sdk_look_account_pwd"));
        login = view.findViewById(ResourceHelper.getId("pd_sdk_look_account_button"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceHelper.getId("pd_sdk_look_account_back")) {
            dismiss();
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_look_account_button")) {
            // This type is saved with the account, and the stored-accounts list shows the guest
            // avatar for it.
            type = "guest_acc_type";
            if (checkET()) {
                if (!isNetwork) {       //此处用于防止重复请求
                    isNetwork = true;
                    // The timer starts before the request, so taps are blocked for
                    // RetryDelay.getDelay() milliseconds however long the request takes. A request
                    // that is still pending after that lets another tap through.
                    startTimer();
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
            }
        }

    }

    /**
     * Creates a new Timer for each accepted tap. The task clears isNetwork once and cancels its
     * own Timer, which ends the thread.
     */
    public void startTimer() {
        final Timer mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                mTimer.cancel();
            }
        };
        mTimer.schedule(task, RetryDelay.getDelay());
    }


    public static PDSDKLookTemporaryAccount newInstance(Bundle arguments) {
        PDSDKLookTemporaryAccount fragment = new PDSDKLookTemporaryAccount();
        fragment.setArguments(arguments);
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }


    /**
     * Reads both fields into mAccount and mPwd, then checks them in order and shows only the first
     * problem as a toast. For example, account "abc" and password "a b" fail the space check. The
     * account is not checked for spaces, and the network is checked last.
     */
    private boolean checkET() {
        mAccount = account.getText().toString();
        mPwd = pwd.getText().toString();
        if (TextUtils.isEmpty(mAccount) || mAccount.length() < 1) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_account"), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPwd) || mPwd.length() < 1) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_Password"), Toast.LENGTH_SHORT).show();

        } else if (mPwd.contains(" ")) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_space"), Toast.LENGTH_SHORT).show();

        } else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            Toast.makeText(mActivity, ResourceHelper.getStringId("pd_sdk_error_connect_net"), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }


    /**
     * A failed request only logs the code and message and hides the loading dialog. No failure
     * result is sent through PDReflectResult, so the user can retry once the timer clears
     * isNetwork.
     */
    private void doLogin() {
        ((PDSDKMainActivity) mActivity).showMessageFragment((String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_logining")), new LoadingDialogFragment.TimeoutListener() {
            @Override
            public void onTimeout() {

            }
        });
        PDLoginRequest.PDRecodeLogin(mActivity, mAccount, mPwd, new HttpApi.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, ApiResponse response) {
                PDLog.i("login success");
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                DoLoginSuccess(response.getData().toString());
            }

            @Override
            public void onFailed(int i, String s) {
                PDLog.e("login failed  " + i + " " + s);
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
            }
        });

    }

    /**
     * Parses token and userid from the response JSON. A missing key lands in the catch block,
     * which reports RESULT_CODE_FAIL with "errorToken" and saves nothing.
     */
    private void DoLoginSuccess(String strdata) {
        try {
            JSONObject data = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String strToken = data.getString("token");
            String strUserid = data.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // Prefixes the typed account. For example, "1234" is saved as login name "Guest_1234",
            // which is the text the stored-accounts list later shows.
            AccountDatabase.getInstance().saveAccount("Guest_" + mAccount, strToken, strUserid, "ACCOUNT", type);

            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
