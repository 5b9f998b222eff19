/*
 * Shows a dialog where the user types the current password and a new one twice, checks the new one
 * locally, and sends the change through PDUserCenterRequest with the token and user id taken from
 * the arguments bundle. onCreateView sets the order of setup: views are bound, then the arguments
 * are read (which writes to tipsTextView), then listeners are attached. The host activity, kept
 * from onAttach, is cast to PDSDKMainActivity to show progress and switch fragments. Static
 * package-level accessors and handleLoginResult let the helper classes beside it reach the
 * handler, arguments, activity, token and user id, and write a login reply into that same state.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class ChangePasswordDialog extends BaseDialogFragment2 implements View.OnClickListener
{

    private ImageButton backButton;
    private TextView tipsTextView;
    private Button changePasswordButton, retrievePasswordButton;
    private EditText currentPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    /**
     * Set in onAttach; most uses cast it to PDSDKMainActivity, so those calls need that host.
     */
    private Activity activity;

    /**
     * Filled from the arguments only when content is 1003, and replaced by handleLoginResult after
     * a login reply.
     */
    private String token, accountId, userId;
    private String currentPassword, newPassword, confirmPassword;

    /**
     * The bundle given to newInstance. The same object is passed on to the next fragment, and
     * MessageHandler and LoginCallback put a content_type into it in place.
     */
    Bundle arguments;

    /**
     * The bundle must carry int "content". Only 1003 fills token, account id and user id.
     */
    public static ChangePasswordDialog newInstance(Bundle arguments)
    {
        ChangePasswordDialog fragment = new ChangePasswordDialog();
        fragment.setArguments(arguments);
        // The theme, like every resource id in this class, is resolved by name through
        // ResourceHelper.
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Package-visible so MessageHandler can dismiss the dialog when it gets message 1.
     */
    final void closeDialog()
    {
        dismiss();
    }

    /**
     * Ends the whole host activity, not only this dialog.
     */
    private void finishActivity()
    {
        activity.finish();
    }

    /**
     * Reads all three fields and shows a progress message before the request so it covers the
     * call. Both result paths dismiss that message. A new password that breaks the password rules
     * or differs from its confirmation is refused before any request.
     */
    private void changePassword()
    {
        // The fields are read again on each press, so edits made between attempts are used.
        currentPassword = currentPasswordEditText.getText().toString();
        newPassword = newPasswordEditText.getText().toString();
        confirmPassword = confirmPasswordEditText.getText().toString();
        // The format check runs before the match check, so a badly formed new password is reported
        // even when the confirmation also differs; the current password is sent as typed.
        if (!InputValidator.isPassword(newPassword)) {
            MessageUtils.showMessage(activity, "密码格式错误");
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            MessageUtils.showMessage(activity, "两次输入的密码不一致");
            return;
        }
        ((PDSDKMainActivity) activity).showMessageFragment((String) activity.getText(ResourceHelper.getStringId("pd_sdk_msg_changepasswording")), new LoadingDialogFragment.TimeoutListener() {
            @Override
            public void onTimeout()
            {
            }
        });
        // On success the user center fragment is shown with the same arguments bundle; on failure
        // the dialog stays open with the fields as typed and only a log line is written.
        PDUserCenterRequest.PDChangePassword(activity, currentPassword, newPassword, token, userId, new HttpApi.Callback() {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(int resultCode, Object obj)
            {
                onChangeSuccess(resultCode, (ApiResponse) obj);
            }

            public void onChangeSuccess(int resultCode, ApiResponse res)
            {
                PDLog.i("change pass success");
                ((PDSDKMainActivity) activity).dismissMessageFragment();
                MessageUtils.showMessage(activity, "修改密码成功");
                ((PDSDKMainActivity) activity).showFragment("PDSDKUserCenterFragment", arguments);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage)
            {
                PDLog.e("change pass failed " + " " + errorCode + " " + errorMessage);
                ((PDSDKMainActivity) activity).dismissMessageFragment();
            }
        });
    }

    private void openRetrievePassword()
    {
        ((PDSDKMainActivity) activity).showFragment("PDSDKRetrievePasswordFragment", arguments);
    }

    @Override
    protected void initArguments()
    {
        // Any content other than 1003 leaves token, accountId and userId null, and the
        // request is then sent with those nulls.
        arguments = getArguments();
        // 1003: opened for changing the password
        if (1003 == arguments.getInt("content")) {
            token = arguments.getString("token");
            accountId = arguments.getString("accountid");
            // Bundle.getString gives null for a missing key, and string concatenation then shows
            // the text null after the label.
            tipsTextView.setText("账号：" + accountId);
            userId = arguments.getString("userid");
        }
    }

    @Override
    protected void bindViews(View view)
    {

        // Each name must exist in the inflated layout for its view to be found.
        backButton = (ImageButton) view.findViewById(ResourceHelper.getId("pd_sdk_back_Button"));
        tipsTextView = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_tips_TextView"));
        changePasswordButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_changepassword_Button"));
        retrievePasswordButton = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_Retrieve_Password_Button"));
        currentPasswordEditText = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_now_password_EditText"));
        newPasswordEditText = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_new_password_EditText"));
        confirmPasswordEditText = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_confirm_password_EditText"));
    }

    @Override
    protected void bindListeners()
    {
        backButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        retrievePasswordButton.setOnClickListener(this);

        retrievePasswordButton.setVisibility(View.GONE);

        // Consume the back key so the dialog is not dismissed by it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Both the down and up events of the back key return true; any other key falls
                // through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // An if chain is used because ids resolved at runtime are not compile-time constants that
        // a switch needs.
        if (viewId == ResourceHelper.getId("pd_sdk_back_Button")) {
            closeDialog();
        } else if (viewId == ResourceHelper.getId("pd_sdk_close_Button")) {
            finishActivity();
        } else if (viewId == ResourceHelper.getId("pd_sdk_changepassword_Button")) {
            changePassword();
        } else if (viewId == ResourceHelper.getId("pd_sdk_Retrieve_Password_Button")) {
            openRetrievePassword();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_changepassword_password"), container, false);
        // bindViews must come before initArguments, which writes to tipsTextView; bindListeners
        // can call getDialog() because the DialogFragment creates its dialog before onCreateView.
        bindViews(view);
        initArguments();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Drops the view references and the stored strings, including the typed passwords.
        super.onDestroy();
        backButton = null;
        tipsTextView = null;
        changePasswordButton = null;
        retrievePasswordButton = null;
        currentPasswordEditText = null;
        confirmPasswordEditText = null;
        token = null;
        accountId = null;
        userId = null;
        currentPassword = null;
        newPassword = null;
        confirmPassword = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The window size comes from two dimension resources and is set again on each resume, over
        // the size the theme gives.
        int w = this.getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int h = this.getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    /**
     * Created with the dialog, on the main thread, so timer tasks can post to it.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * These static accessors let the helper classes read private state while holding only a dialog
     * reference.
     */
    static MessageHandler getMessageHandler(ChangePasswordDialog dialog)
    {
        return dialog.messageHandler;
    }

    /**
     * Returns the same bundle object, so values put into it by callers change the dialog's
     * arguments too.
     */
    static Bundle getLoginArguments(ChangePasswordDialog dialog)
    {
        return dialog.arguments;
    }

    static Activity getHostActivity(ChangePasswordDialog dialog)
    {
        return dialog.activity;
    }

    static String getToken(ChangePasswordDialog dialog)
    {
        return dialog.token;
    }

    static String getUserId(ChangePasswordDialog dialog)
    {
        return dialog.userId;
    }

    /**
     * Keeps the token and userid of a login reply, reports the login to the game, saves the
     * account and closes the activity. A reply without them is reported as a failed login.
     */
    static void handleLoginResult(ChangePasswordDialog dialog, String json)
    {
        try {
            // JSONObject.getString throws when a key is missing, sending control to the catch
            // before any success is reported.
            JSONObject obj = new JSONObject(json);
            dialog.token = obj.getString("token");
            dialog.userId = obj.getString("userid");
            Bundle bundle = new Bundle();
            bundle.putString("token", dialog.token);
            bundle.putString("userid", dialog.userId);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // accountId is the one read from the arguments, so it is null unless content was 1003.
            AccountDatabase.getInstance().saveAccount(dialog.accountId, dialog.token, dialog.userId, "ACCOUNT", "acc_acc_type");
            dialog.finishActivity();
        } catch (Exception e) {
            // Catches any exception from parsing, reporting, saving or finishing; one thrown after
            // the success report leads to a failure report as well.
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }
}
