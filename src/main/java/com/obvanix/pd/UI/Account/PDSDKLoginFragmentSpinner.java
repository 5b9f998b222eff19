/*
 * Shows a login dialog listing stored accounts, so the user can sign in again with a saved token,
 * delete saved entries, switch to phone login, or start QQ or wx login. The lifecycle order is
 * initView, then initData, then initEvent; initData loads the records into list and an adapter,
 * and the index UserChecked picks the active record. A tap on the login button calls DoLogin,
 * which sends the stored token. On success, DoLoginSuccess reports the result through
 * PDReflectResult, saves the account and finishes the activity. The isNetwork flag blocks repeat
 * taps until a timer from startTimer clears it.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDao;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.MyListViewAdapter;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Gets its host activity from onAttach, and casts it to PDSDKMainActivity to switch fragments and
 * to show or hide the loading message. Row delete buttons in the adapter call back into
 * deleteAccount.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener, MyListViewAdapter.deleteLisenter {


    private AccountDao accountDao;
    private View ret;

    private Activity mActivity;
    private Button commit;
    private Button login;
    private TextView account;
    private ImageView arrow;
    private ImageView photo;
    private String type;
    private ImageView imageTitle;
    private RelativeLayout textTile;

    private ListView listView;
    /**
     * Replaced after every delete or failed auto-login by a fresh queryRecent(5), so UserChecked
     * always indexes the latest result.
     */
    private List<AccountRecord> list;
    private MyListViewAdapter adapter;
    /**
     * Index into list of the selected account. It starts at 0, so the first record is shown until
     * the user picks another.
     */
    private int UserChecked = 0;
    private LinearLayout wx;
    private LinearLayout qq;

    private RelativeLayout relativeLayout;
    private int WX_Image, QQ_Image, Guest_image, Phone_image;
    private String mAccountStr;
    /**
     * True while the account dropdown (listView) is visible; it also sets which arrow drawable is
     * shown.
     */
    private boolean isShow = false;
    /**
     * An empty Bundle, passed as arguments whenever this fragment asks the activity to show
     * another fragment.
     */
    private Bundle bundle;

    /**
     * Set by a tap that starts a request, and cleared only by the TimerTask from startTimer, not
     * by the request callbacks.
     */
    private boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        commit = null;
        login = null;
        wx = null;
        // list is never null by now, because initData falls back to an empty ArrayList when the
        // query throws.
        list.clear();
        listView = null;
        relativeLayout = null;
        account = null;
        adapter = null;
        mAccountStr = null;
        ret = null;
        arrow = null;
        photo = null;
        type = null;

        imageTitle = null;
        textTile = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ret = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_login_spinner"), container, false);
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

        // Runs in onResume because getDialog().getWindow() is available at that point; this forces
        // a fixed size from dimension resources.
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        accountDao = AccountDatabase.getInstance().getAccountDao();

        commit = view.findViewById(ResourceHelper.getId("pd_sdk_dialog_spinner_login"));
        login = view.findViewById(ResourceHelper.getId("pd_login_phone_spinner_button"));
        listView = view.findViewById(ResourceHelper.getId("pd_sdk_spinner_contants"));
        relativeLayout = view.findViewById(ResourceHelper.getId("pd_sdk_user_RelativeLayout"));
        account = view.findViewById(ResourceHelper.getId("pd_sdk_user_spinner_accoumt"));
        arrow = view.findViewById(ResourceHelper.getId("pd_sdk_dialog_spinner_arrow"));
        photo = view.findViewById(ResourceHelper.getId("pd_sdk_dialog_login_spinner_photo"));

        wx = view.findViewById(ResourceHelper.getId("pd_login_phone_spinner_button_wx"));
        qq = view.findViewById(ResourceHelper.getId("pd_login_phone_spinner_button_qq"));

        Guest_image = ResourceHelper.getDrawableId("pd_sdk_spinner_photo");
        Phone_image = ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_account_up");
        QQ_Image = ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_qq_up");
        WX_Image = ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_wx_up");

        imageTitle = view.findViewById(ResourceHelper.getId("pd_sdk_main_title_image"));
        textTile = view.findViewById(ResourceHelper.getId("pd_sdk_main_title_text"));
        if (imageTitle != null) {
            imageTitle.setImageBitmap(ResourceHelper.getBitmap(mActivity, ResourceHelper.getDrawableId("pd_sdk_logo_head")));
        }
    }

    @Override
    protected void initEvent() {
        commit.setOnClickListener(this);
        login.setOnClickListener(this);
        wx.setOnClickListener(this);
        qq.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        // Consumes the back key, so the user cannot close this dialog with back and must leave
        // through one of its buttons.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }

            }
        });

        // Hides both title views first, so that exactly one shows, chosen by the isBshowTextTitle
        // flag.
        imageTitle.setVisibility(View.GONE);
        textTile.setVisibility(View.GONE);

        if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
            textTile.setVisibility(View.VISIBLE);

        } else {
            imageTitle.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void initData() {
        bundle = new Bundle();

        try {
            list = AccountDatabase.getInstance().getAccountDao().queryRecent(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<>();
        }
        // With no stored accounts it returns early. No adapter or item listener is set, and the
        // login button does nothing because onClick checks list.size().
        if (list.size() == 0) {
            return;
        }
        account.setText(list.get(UserChecked).getLoginName());

        setAccountPhoto();
        adapter = new MyListViewAdapter(mActivity, list, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In practice a row can only be tapped while the dropdown is open (isShow true),
                // so a pick also closes the list and turns the arrow back down.
                UserChecked = position;
                account.setText(list.get(UserChecked).getLoginName());
                if (isShow) {
                    isShow = false;
                    listView.setVisibility(View.GONE);
                    arrow.setImageResource(ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_down"));
                } else {
                    isShow = true;
                    listView.setVisibility(View.VISIBLE);
                    arrow.setImageResource(ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_up"));
                }
                setAccountPhoto();

            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_spinner_login")) {
            // A null type is passed to saveAccount on success for a stored-token login.
            type = null;
            // The list.size() check stops DoLogin from indexing an empty list.
            if (list.size() != 0 && !isNetwork) {       //此处用于防止重复请求
                isNetwork = true;
                try {
                    DoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }

        if (v.getId() == ResourceHelper.getId("pd_login_phone_spinner_button")) {
            ((PDSDKMainActivity) mActivity).showFragment("PDSDKLoginFragment", bundle);
        }

        if (v.getId() == ResourceHelper.getId("pd_sdk_user_RelativeLayout")) {
            // Toggles the dropdown. For example, with isShow false, a tap shows listView, swaps
            // the arrow to the up drawable and sets isShow true.
            if (isShow) {
                listView.setVisibility(View.GONE);
                arrow.setImageResource(ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_down"));
                isShow = false;
            } else {

                listView.setVisibility(View.VISIBLE);
                arrow.setImageResource(ResourceHelper.getDrawableId("pd_sdk_dialog_spinner_up"));
                isShow = true;
            }
        }

        if (v.getId() == ResourceHelper.getId("pd_login_phone_spinner_button_qq")) {
            if (!isNetwork) {       //此处用于防止重复请求
                isNetwork = true;
                type = "qq_acc_type";
                doQQLogin();
            }
        }

        if (v.getId() == ResourceHelper.getId("pd_login_phone_spinner_button_wx")) {
            if (!isNetwork) {       //此处用于防止重复请求
                isNetwork = true;
                type = "wx_acc_type";
                doWeixinLogin();
            }
        }

        // Runs after every click, including the dropdown toggle and the phone-login button, so
        // each tap schedules its own timer. Any of those timers firing clears isNetwork.
        startTimer();
    }


    /**
     * Each call makes a new java.util.Timer whose thread runs the task once, after
     * RetryDelay.getDelay() milliseconds, and then ends.
     */
    public void startTimer() {
        // Each Timer owns a background thread. Calling cancel from inside the task ends that
        // thread once it has cleared the flag, so isNetwork is written off the UI thread.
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

    /**
     * Applies the shared dialog style before the fragment is shown. STYLE_NORMAL keeps the
     * dialog's own title and frame behaviour.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle arguments) {
        PDSDKLoginFragmentSpinner pdsdkLoginFragment = new PDSDKLoginFragmentSpinner();
        pdsdkLoginFragment.setArguments(arguments);
        pdsdkLoginFragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return pdsdkLoginFragment;
    }

    private void DoLogin() {
        // Reads the records again before building the request, so token and userId come from the
        // latest stored state at position UserChecked.
        list = AccountDatabase.getInstance().getAccountDao().queryRecent(5);
        String token = list.get(UserChecked).getToken();
        String userId = list.get(UserChecked).getUserId();
        ((PDSDKMainActivity) mActivity).showMessageFragment((String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_logining")), new LoadingDialogFragment.TimeoutListener() {
            @Override
            public void onTimeout() {

            }
        });
        // Auto-login with the stored token and userId. The response data is handed to
        // DoLoginSuccess as a JSON string.
        PDLoginRequest.PDAutoLogin(null, mActivity, token, userId, new HttpApi.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, ApiResponse response) {
                PDLog.i("auto login success");
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();

                DoLoginSuccess(response.getData().toString());
            }

            @Override
            public void onFailed(int i, String s) {
                PDLog.e("auto login failed  " + i + " " + s);

                // On any failure code except 404, the selected record is deleted, on the reading
                // that its token is no longer usable. If none are left it returns to the main
                // fragment; otherwise the selection resets to the first record.
                if (i != 404) {
                    try {
                        accountDao.delete(list.get(UserChecked));
                        list = AccountDatabase.getInstance().getAccountDao().queryRecent(5);
                        if (list.size() == 0) {
                            account.setText(null);
                            ((PDSDKMainActivity) mActivity).showFragment("PDSDKMainFragment", bundle);
                            dismiss();
                        } else {
                            UserChecked = 0;
                            account.setText(list.get(0).getLoginName());
                            setAccountPhoto();
                            adapter.setList(list);
                        }

                    } catch (Exception e) {
                        PDLog.e(e);
                    }
                }
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
            }
        });

    }

    /**
     * Only sends the auth request with a fixed scope and state. The result is not handled in this
     * fragment. Without the app installed, it shows a toast and sends nothing.
     */
    private void doWeixinLogin() {
        try {
            if (!PDSDKMainActivity.wxApi.isWXAppInstalled()) {
                PDLog.e("未安装微信！");
                Toast.makeText(mActivity, "未安装微信！", Toast.LENGTH_SHORT).show();
            } else {

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_pd_auth";
                PDSDKMainActivity.wxApi.sendReq(req);

            }
        } catch (Exception e) {
            PDLog.e(e);
        }
    }


    private void doQQLogin() {
        // The QQ result is delivered to the activity's qqListener, not to this fragment.
        PDSDKMainActivity.tencent.login(this, "all", ((PDSDKMainActivity) mActivity).qqListener);
    }

    /**
     * Takes the login name from the visible account text, not from the response. A missing "token"
     * or "userid" key throws JSONException, which reports RESULT_CODE_FAIL with the token
     * "errorToken" instead of saving.
     */
    private void DoLoginSuccess(String strdata) {
        try {
            mAccountStr = account.getText().toString();
            JSONObject json = new JSONObject(strdata);
            Bundle bundle = new Bundle();
            String strToken = json.getString("token");
            String strUserid = json.getString("userid");
            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // The success callback runs before the account is saved and the activity is finished.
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

    @Override
    public void deleteAccount(View v, int index) {
        if (v.getId() == ResourceHelper.getId("pd_sdk_user_spinner_delete")) {
            try {
                accountDao.delete(list.get(index));
                list = AccountDatabase.getInstance().getAccountDao().queryRecent(5);
                if (list.size() == 0) {
                    account.setText(null);
                    ((PDSDKMainActivity) mActivity).showFragment("PDSDKMainFragment", bundle);
                    dismiss();
                } else {
                    // Example: UserChecked 3 and index 1. Rows after 1 move up one place, so the
                    // selection becomes 2 and stays on the same account. Deleting the selected row
                    // itself resets it to row 0.
                    if (UserChecked == index) {
                        UserChecked = 0;
                        account.setText(list.get(0).getLoginName());
                        setAccountPhoto();
                    } else if (UserChecked > index) {
                        // keep the selection on the same account after the list shifted
                        UserChecked--;
                    }

                    adapter.setList(list);
                }

            } catch (Exception e) {
                PDLog.e("删除登录帐号失败");
                PDLog.e(e);
            }
        }
    }


    /**
     * Maps the stored account type to an avatar: qq, wx and guest types get their own images,
     * while a null or any other type falls back to Phone_image. It needs a non-empty list and a
     * UserChecked within range.
     */
    private void setAccountPhoto() {
        if (list.get(UserChecked).getAccountType() != null) {
            if ("qq_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(QQ_Image);
            } else if ("wx_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(WX_Image);
            } else if ("guest_acc_type".equals(list.get(UserChecked).getAccountType())) {
                photo.setImageResource(Guest_image);
            } else {
                photo.setImageResource(Phone_image);
            }
        } else {
            photo.setImageResource(Phone_image);
        }
    }
}
