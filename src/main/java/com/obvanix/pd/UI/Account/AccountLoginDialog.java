/*
 * Shows the account login dialog: it reads the username and password fields, validates them and
 * sends an account login request. On success it passes the token and user id up through
 * PDReflectResult.callBackLogin, stores the account in AccountDatabase and finishes the host
 * activity. onCreateView calls bindViews, initData and bindListeners in that order, because
 * initData writes into the views and the listeners need bound views. The inner callback classes
 * handle guest, activation, phone activation and WeChat login results, and they share
 * handleLoginResult and the activity, arguments and credential fields. Clicks and the keyboard GO
 * action both pass validateInput before doLogin, and a timer-reset isLogining flag limits repeated
 * login clicks.
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.util.CertificationUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Dialog fragment that is its own click listener and editor-action listener, so every bound view
 * reports to onClick or onEditorAction and is told apart there by resource id.
 */
@SuppressWarnings("ALL")
@SuppressLint("HandlerLeak")
public class AccountLoginDialog extends BaseDialogFragment2 implements View.OnClickListener, TextView.OnEditorActionListener {


    /**
     * 游客登录回调
     */
    class GuestLoginCallback implements AccountApi.TypedCallback {
        @Override
        public void onStart() {
        }

        /**
         * Dismisses the loading message, then hands the string form of the payload to
         * handleLoginResult, which parses the token and userid, reports them and finishes the
         * activity.
         */
        @SuppressWarnings("static-access")
        public void handleLoginSuccess(int code, ApiResponse data) {
            PDLog.i("guest login success");
            ((PDSDKMainActivity) activity).dismissMessageFragment();
            handleLoginResult(data.getData().toString());
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            PDLog.e("guest login failed " + code + " " + msg);
            ((PDSDKMainActivity) activity).dismissMessageFragment();
            // Only failure code 10111107 gets a reaction, which opens the phone registration
            // screen; every other code is just logged after the message is dismissed.
            switch (code) {
                case 10111107:
                    openRegister();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int code, Object data) {
            // The typed callback delivers data as Object; the cast to ApiResponse throws
            // ClassCastException if a different payload type arrives.
            handleLoginSuccess(code, (ApiResponse) data);
        }

    }

    /**
     * 帐号激活登录回调
     */
    class ActivationLoginCallback implements AccountApi.TypedCallback {
        @Override
        public void onStart() {
        }

        @SuppressWarnings("static-access")
        public void handleLoginSuccess(int code, ApiResponse data) {
            PDLog.i("login success");
            // Unlike the guest path, the loading message is not dismissed before handleLoginResult
            // runs.
            handleLoginResult(data.getData().toString());
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            PDLog.e("login failed  " + code + " " + msg);
            ((PDSDKMainActivity) activity).dismissMessageFragment();
            // content_type is put on the shared arguments bundle before the switch, so it stays
            // there even for failure codes that show no screen.
            arguments.putInt("content_type", 1002);
            switch (code) {
                // Both codes carry a JSON payload holding the accountid that the activation screen
                // needs; it is stored in the accountId field and in arguments before
                // PDActivationFragment is shown.
                case 10112110:
                case 10112208:
                    try {
                        JSONObject content = new JSONObject(data.toString());
                        accountId = content.getString("accountid");
                    } catch (Exception e) {
                        e.printStackTrace();
                        PDLog.e("解析激活用的accountid失败");
                        // If parsing fails, this break leaves the switch without putting accountid
                        // or showing the activation screen.
                        break;
                    }
                    arguments.putString("accountid", accountId);
                    ((PDSDKMainActivity) activity).showFragment("PDActivationFragment", arguments);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onSuccess(int code, Object data) {
            handleLoginSuccess(code, (ApiResponse) data);
        }

    }

    /**
     * 登录回调，需要激活时跳转激活界面
     */
    class PhoneActivationLoginCallback implements AccountApi.TypedCallback {
        @Override
        public void onStart() {
        }

        @SuppressWarnings("static-access")
        public void handleLoginSuccess(int code, ApiResponse data) {
            PDLog.i("login success");
            handleLoginResult(data.getData().toString());
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            PDLog.e("login failed  " + code + " " + msg);
            ((PDSDKMainActivity) activity).dismissMessageFragment();
            arguments.putInt("content_type", 1002);
            switch (code) {
                // Code 10112409 is handled like the activation codes: parse accountid, put it with
                // content_type 1002 into arguments, then show PDActivationFragment.
                case 10112409:
                    try {
                        JSONObject content = new JSONObject(data.toString());
                        accountId = content.getString("accountid");
                    } catch (Exception e) {
                        e.printStackTrace();
                        PDLog.e("解析激活用的accountid失败");
                        break;
                    }
                    arguments.putString("accountid", accountId);
                    arguments.putInt("content_type", 1002);
                    ((PDSDKMainActivity) activity).showFragment("PDActivationFragment", arguments);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onSuccess(int code, Object data) {
            handleLoginSuccess(code, (ApiResponse) data);
        }

    }

    /**
     * 微信登录回调
     */
    class WeChatLoginCallback implements AccountApi.TypedCallback {
        @Override
        public void onStart() {
        }

        /**
         * Two-stage flow: the login payload gives the token, userid and open_id, which are kept in
         * fields, then fetchWeChatUserInfo asks for the nickname. The login is reported as a
         * success and the account saved only after the nickname reply succeeds.
         */
        @SuppressWarnings("static-access")
        public void handleLoginSuccess(int code, ApiResponse data) {
            PDLog.i("weixin open login success");
            try {
                JSONObject obj = new JSONObject(data.getData().toString());
                //先保存本地，请求微信昵称成功再保存数据库
                token = obj.getString("token");
                userId = obj.getString("userid");
                wechatOpenId = obj.getString("open_id");
                // The nested callback reads token and userId from the outer fields, so both must
                // be assigned before this request is sent.
                AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, token, wechatOpenId, new AccountApi.TypedCallback() {

                    public void handleNickSuccess(int code, JSONObject data) {
                        PDLog.i("weixin request nick success");
                        ((PDSDKMainActivity) activity).dismissMessageFragment();
                        try {
                            // A missing nickname key throws JSONException, which is caught and
                            // reported as a failure with the token "errorToken" instead of saving
                            // the account.
                            String nickname = data.getString("nickname");
                            Bundle bundle = new Bundle();
                            bundle.putString("token", token);
                            bundle.putString("userid", userId);
                            //回调上一层
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                            // Stored with type wx_acc_type and "wechat_" plus the nickname as its
                            // login name, after the caller has been notified.
                            AccountDatabase.getInstance().saveAccount("wechat_" + nickname, token, userId, "ACCOUNT", "wx_acc_type");
                        } catch (Exception e) {
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data) {
                        PDLog.e("weixin request nick failed " + code + " " + msg);
                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, Object data) {
                        handleNickSuccess(code, (JSONObject) data);
                    }
                });
            } catch (Exception e) {
                PDLog.e("登录失败，解析json异常");
                PDLog.e(e);
                Bundle bundle = new Bundle();
                bundle.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            }

            // Message what 2 is posted to the main activity handler right after the nickname
            // request starts, without waiting for its reply, and also after a parse failure,
            // because it follows the try/catch.
            Message auto = new Message();
            auto.what = 2;
            PDSDKMainActivity.instance.handler.sendMessage(auto);
        }

        @SuppressWarnings("static-access")
        @Override
        public void onFailed(int code, String msg, Object data) {
            ((PDSDKMainActivity) activity).dismissMessageFragment();
            Message auto = new Message();
            Bundle bundle = new Bundle();
            // Code 10112608 sends what 4 with the open_id, treating the payload as a plain String;
            // code 10112609 parses open_id and a certification flag from a JSON payload into the
            // bundle.
            switch (code) {
                case 10112608:
                    auto.what = 4;
                    String openid = (String) data;
                    bundle.putString("open_id", openid);
                    auto.setData(bundle);
                    PDSDKMainActivity.instance.handler.sendMessage(auto);
                    break;
                case 10112609:
                    try {
                        JSONObject obj = new JSONObject(data.toString());
                        bundle.putString("certification_flag", CertificationUtils.getCertificationFlag((JSONObject) data));
                        bundle.putString("open_id", obj.getString("open_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PDLog.e("解析微信验证json异常");
                        // On a parse failure, nothing is sent to the handler for this code.
                        break;
                    }
                    auto.setData(bundle);
                    PDSDKMainActivity.instance.handler.sendMessage(auto);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int code, Object data) {
            handleLoginSuccess(code, (ApiResponse) data);
        }

    }

    @SuppressLint("HandlerLeak")
    class AccountLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:

                    break;
            }

        }
    }

    class AccountLoginDialogListener implements AutoLoginDialogFragment.Listener {

        @Override
        public void execute() {
        }

    }

    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView backImage;
    private CheckBox showPasswordCheckBox;
    private Button registerButton;
    private Button loginButton;
    private Button forgetPasswordButton;
    private Button lookAccountButton;
    /**
     * Filled by initData from the arguments and again by validateInput from the fields; doLogin
     * and handleLoginResult read them, so validateInput must run before a login.
     */
    private String loginName;
    private String loginPassword;
    /**
     * 登录防重
     */
    private boolean isLogining = false;
    /**
     * Set in onAttach; every callback and helper casts it to PDSDKMainActivity, so the dialog must
     * be attached to that activity type.
     */
    private Activity activity;
    /**
     * The same Bundle that getArguments returns; the activation callbacks change it and every
     * opened screen receives it, so values put here carry over to later screens.
     */
    private Bundle arguments;
    /**
     * Chosen for each login path just before the request, and saved with the account by
     * handleLoginResult.
     */
    private String accountType;
    private String token;
    private String userId;
    private String wechatOpenId;
    private String accountId;

    /**
     * Attaches args and applies the pd_sdk_main_dialog style; initData reads content_type and the
     * login fields from args, so args must not be null.
     */
    public static AccountLoginDialog newInstance(Bundle args) {

        AccountLoginDialog frag = new AccountLoginDialog();
        frag.setArguments(args);
        frag.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return frag;
    }

    /**
     * Parses the JSON success payload, reports the token and userid to the caller, saves them
     * under loginName with the current accountType and finishes the activity. A missing token or
     * userid key throws before any success report, so the caller gets a failure with the token
     * "errorToken" instead.
     */
    private void handleLoginResult(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            Bundle bundle = new Bundle();
            // These locals shadow the fields of the same names, so the token and userId fields set
            // by the WeChat flow are left unchanged here.
            String token = obj.getString("token");
            String userId = obj.getString("userid");
            //回调上一层
            bundle.putString("token", token);
            bundle.putString("userid", userId);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // 存储帐号
            AccountDatabase.getInstance().saveAccount(loginName, token, userId, "ACCOUNT", accountType);
            activity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Checks in order: non-empty name, password format through InputValidator.isPassword, then
     * network connection. Each failure shows its own message and stops the chain, and true is
     * returned only when all three pass. For example, " Alice " becomes "alice" before the empty
     * check, while the password is taken untrimmed.
     */
    private boolean validateInput() {
        boolean flag = false;

        loginName = usernameInput.getText().toString().toLowerCase().trim();
        loginPassword = passwordInput.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(activity, ResourceHelper.getStringId("pd_sdk_error_account"), Toast.LENGTH_SHORT).show();
        } else {
            // 检查密码是否符合规则
            if (!InputValidator.isPassword(loginPassword)) {
                PDLog.e("密码格式错误");
                MessageUtils.showMessage(activity, "密码格式错误");
            } else {
                // 检查网络
                if (!NetWorkUtils.isNetworkConnected(activity)) {
                    Toast.makeText(activity, ResourceHelper.getStringId("pd_sdk_error_connect_net"), Toast.LENGTH_SHORT).show();
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Reads the checkbox state after the click has toggled it, then shows the password either as
     * plain text or masked.
     */
    private void togglePasswordVisibility() {
        if (showPasswordCheckBox.isChecked()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Shows the loading message with an empty timeout listener, then sends the account login.
     * Success dismisses the message and goes through handleLoginResult; failure only logs and
     * dismisses it.
     */
    private void doLogin() {
        CharSequence msg = activity.getText(ResourceHelper.getStringId("pd_sdk_msg_logining"));

        ((PDSDKMainActivity) activity).showMessageFragment((String) msg, new LoadingDialogFragment.TimeoutListener() {
            @Override public void onTimeout() {}
        });

        AccountApi.loginWithAccount(null, activity, loginName, loginPassword, new HttpApi.Callback() {

            @Override
            public void onStart() {

            }

            @SuppressWarnings("static-access")
            public void handleLoginSuccess(int code, ApiResponse data) {
                PDLog.i("login success");
                ((PDSDKMainActivity) activity).dismissMessageFragment();
                handleLoginResult(data.getData().toString());
            }

            @Override
            public void onSuccess(int code, Object data) {
                handleLoginSuccess(code, (ApiResponse) data);
            }

            @Override
            public void onFailed(int code, String msg) {
                PDLog.e("login failed  " + code + " " + msg);
                ((PDSDKMainActivity) activity).dismissMessageFragment();
            }

        });
    }

    /**
     * Each navigation helper passes the shared arguments bundle to the named screen through
     * PDSDKMainActivity.showFragment.
     */
    private void openRegister() {
        ((PDSDKMainActivity) activity).showFragment("PDSDKRegisterByPhoneFragment", arguments);
    }

    private void openLookAccount() {
        ((PDSDKMainActivity) activity).showFragment("PDSDKLookTemporaryAccount", arguments);
    }

    private void openForgetPassword() {

        ((PDSDKMainActivity) activity).showFragment("PDSDKRetrievePasswordFragment", arguments);
    }

    /**
     * Each listed content_type prefills the username, and only 1007 also prefills the password. A
     * missing content_type reads as 0 and falls to the default case, leaving both values as they
     * were.
     */
    @Override
    protected void initData() {
        arguments = getArguments();
        int contentType = arguments.getInt("content_type");
        switch (contentType) {
            case 1000:
                loginName = arguments.getString("login_name");
                break;
            case 1002:
                loginName = arguments.getString("login_name");
                break;
            case 1007:
                loginName = arguments.getString("login_name");
                loginPassword = arguments.getString("login_password");
                break;
            case 1009:
                loginName = arguments.getString("login_name");
                break;
            default:
                break;
        }
        // Must run after bindViews, because it writes into the input views.
        usernameInput.setText(loginName);
        passwordInput.setText(loginPassword);

    }

    /**
     * Looks up each view by its resource name through ResourceHelper, so a renamed layout id would
     * make findViewById return null here.
     */
    @Override
    protected void bindViews(View root) {
        backImage = (ImageView) root.findViewById(ResourceHelper.getId("pd_sdk_login_bain_back"));
        usernameInput = (EditText) root.findViewById(ResourceHelper.getId("pd_sdk_username"));
        passwordInput = (EditText) root.findViewById(ResourceHelper.getId("pd_sdk_user_password"));
        showPasswordCheckBox = (CheckBox) root.findViewById(ResourceHelper.getId("pd_sdk_showpassword"));
        registerButton = (Button) root.findViewById(ResourceHelper.getId("pd_sdk_user_regist"));
        loginButton = (Button) root.findViewById(ResourceHelper.getId("pd_sdk_user_login"));
        forgetPasswordButton = (Button) root.findViewById(ResourceHelper.getId("pd_sdk_user_forget_pwd"));
        lookAccountButton = (Button) root.findViewById(ResourceHelper.getId("pd_sdk_user_lookfor_account"));


    }

    /**
     * Both text inputs report editor actions, so the keyboard GO and NEXT keys reach
     * onEditorAction.
     */
    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        lookAccountButton.setOnClickListener(this);
        usernameInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
    }

    /**
     * 启动登录防重
     */
    public void startLoginCooldown() {

        // Each call creates a new Timer; its task clears isLogining after RetryDelay.getDelay()
        // milliseconds and then cancels the timer, which ends its thread. Until then, onClick
        // ignores further login clicks, even if the request has already finished.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isLogining = false;
                timer.cancel();
            }
        };

        long delay = RetryDelay.getDelay();
        timer.schedule(task, delay);
    }

    /**
     * Keeps the activity reference that the callbacks, validation messages and navigation helpers
     * use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Compares the view id with each known id in turn, looking each id up by name on every click,
     * with no early return.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getId("pd_sdk_login_bain_back")) {
            this.dismiss();

        }

        // Validation runs before the cooldown check, so a throttled click can still show
        // validation messages. A click that passes both sets the flag and starts the cooldown
        // before the request is sent.
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_login")) {
            accountType = "acc_acc_type";
            if (validateInput()) {
                if (!isLogining) {
                    isLogining = true;
                    startLoginCooldown();
                    // 普通帐号登录
                    // 弹出提示框，提示正在登录
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }

                }
            }
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_user_regist")) {
            openRegister();
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_user_forget_pwd")) {
            openForgetPassword();
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_user_lookfor_account")) {
            openLookAccount();
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_showpassword")) {
            togglePasswordVisibility();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_login"), container, false);
        bindViews(root);
        initData();
        bindListeners();
        return root;
    }

    /**
     * After the base teardown, clears the view references together with loginName and accountType.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        backImage = null;
        usernameInput = null;
        passwordInput = null;
        showPasswordCheckBox = null;
        registerButton = null;
        loginButton = null;
        forgetPasswordButton = null;
        lookAccountButton = null;
        loginName = null;
        accountType = null;
    }

    /**
     * GO runs validation and doLogin directly, without checking or setting isLogining, while NEXT
     * moves focus to the password field. Returning true for every action, including unhandled
     * ones, marks the event as consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:

                accountType = "acc_acc_type";
                if (validateInput()) {
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }

                break;

            case EditorInfo.IME_ACTION_NEXT:
                passwordInput.requestFocus();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the dialog window to the width and height from two dimension resources on each resume,
     * once the dialog and its window exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

}
