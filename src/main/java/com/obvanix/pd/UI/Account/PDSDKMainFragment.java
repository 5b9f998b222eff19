/*
 * Shows the login chooser dialog and starts whichever login the user taps. The guest button opens
 * a confirmation dialog; confirming calls doGuest, whose device-registration callback passes the
 * JSON reply to DoLoginSuccess. DoLoginSuccess builds and saves an image, reports the login
 * through PDReflectResult, stores the account and finishes the activity. Phone login hands off to
 * the host activity. QQ and WeChat taps share the isNetwork flag, which a Timer clears after
 * RetryDelay.getDelay(). The type field is set when a login button is tapped and read later when
 * the account is saved.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.utils.Code;
import com.obvanix.pd.util.RetryDelay;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The host activity must be a PDSDKMainActivity, because the click handlers, doGuest and doQQLogin
 * all cast mActivity to it.
 */
public class PDSDKMainFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener{

    private Bitmap image;//截图保存到本地的图片
    private String id;//游客ID
    private String recode;//推荐码
    /**
     * Passed unchanged to Code.createBitmap when the guest image is built.
     */
    private boolean isOut = false;
    private Button guestLogin ;//游客登录
    private Button phoneLogin ;//手机登录
    private String mAccountStr;//游戏用户帐号
    private AlertDialog dialog;
    private ImageView back;//弹出框关闭按钮
    /**
     * Holds the account kind for the login in progress; DoLoginSuccess passes it to
     * AccountDatabase.saveAccount.
     */
    private String type ;//帐号类型

    private ImageView wx;//微信登陆
    private ImageView qq;//QQ登陆
    /**
     * Set in onAttach, which runs before onCreateView, so it is already set when the views are
     * inflated and initialised.
     */
    private Activity mActivity;
    private ImageView imageTitle;
    private RelativeLayout textTitle;
    private Button ok;//弹出框确认按钮
    /**
     * Arguments from newInstance, forwarded unchanged to PDSDKLoginFragment when phone login is
     * chosen.
     */
    private Bundle bundle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData changes visibility on the title views that initView looks
        // up, and initEvent attaches listeners to the buttons found there.
        View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_login_main"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        guestLogin = (Button) view.findViewById(ResourceHelper.getId("pd_login_fast_button"));
        phoneLogin = (Button) view.findViewById(ResourceHelper.getId("pd_login_phone_button"));
        wx = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_login_wx"));
        qq = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_login_qq"));

        //配置标头显示方式
        imageTitle = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_main_title_image"));
        if (imageTitle != null) {
            imageTitle.setImageBitmap(ResourceHelper.getBitmap(mActivity,ResourceHelper.getDrawableId("pd_sdk_logo_head")));
        }
        textTitle = (RelativeLayout) view.findViewById(ResourceHelper.getId("pd_sdk_main_title_text"));
    }

    @Override
    protected void initEvent() {
        guestLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        wx.setOnClickListener(this);
        qq.setOnClickListener(this);
        // Returning true for KEYCODE_BACK consumes both its down and up events, so Back cannot
        // close this dialog; every other key is left to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        imageTitle.setVisibility(View.GONE);
        textTitle.setVisibility(View.GONE);
        // Both titles are hidden first, so exactly one of them ends up visible, chosen by the
        // isBshowTextTitle setting.
        if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
            textTitle.setVisibility(View.VISIBLE);
        }else {
            imageTitle.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Set on the UI thread when a QQ or WeChat login starts and cleared from a Timer thread; while
     * true, further third-party taps start no login.
     */
    private boolean isNetwork = false;
    /**
     * Each call starts a new Timer thread that clears isNetwork after RetryDelay.getDelay()
     * milliseconds. Every QQ or WeChat tap calls this, even when the guard blocked the login.
     */
    public void startTimer(){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, RetryDelay.getDelay());
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getId("pd_login_fast_button")) {//快速进入
            // The guest type is set as soon as the dialog opens, even if the user later closes it
            // with back.
            type = "guest_acc_type";
            View contentView = LayoutInflater.from(mActivity).inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_user_guest_login"), null);
            // A new AlertDialog is built on every tap and replaces the dialog field.
            dialog = new AlertDialog.Builder(mActivity).create();
            ok = (Button) contentView.findViewById(ResourceHelper.getId("pd_sdk_guest_login_ok"));
            back = (ImageView) contentView.findViewById(ResourceHelper.getId("pd_sdk_login_guest_back"));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registration request runs asynchronously, so the confirmation dialog
                    // closes at once, without waiting for its result.
                    doGuest();
                    dialog.dismiss();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Size and content are applied to the window after show(), so contentView replaces the
            // default AlertDialog layout, centred at the pd_sdk_dialog_layout_main width and
            // height.
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_main_w"));
            params.height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_main_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(contentView);
        } else if (v.getId() == ResourceHelper.getId("pd_login_phone_button")) {//手机登录
            ((PDSDKMainActivity)mActivity).showFragment("PDSDKLoginFragment",bundle);
        } else if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_login_qq")) {//点击QQ登录
            // Example: a QQ tap sets the flag and starts login; a WeChat tap within the delay is
            // skipped but schedules a second timer; the first timer clears the flag after the
            // delay.
            if (!isNetwork){
                isNetwork = true;
                type = "qq_acc_type";
                doQQLogin();
            }
            startTimer();
        } else if (v.getId() == ResourceHelper.getId("pd_sdk_dialog_login_wx")) {//点击微信登录
            if (!isNetwork){
                isNetwork = true;
                type = "wx_acc_type";
                doWeixinLogin();
            }
            startTimer();
        }
    }

    //editText软键盘搜索按钮
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action unconsumed, so the widget's default handling
        // runs.
        return false;

    }

    public static PDSDKMainFragment newInstance(Bundle args) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(args);
        // The dialog style must be set before the fragment is shown, which is why it is applied
        // here in the factory.
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }


    private void doGuest() {
        PDLog.i("Start regist by guest");
        ((PDSDKMainActivity) mActivity).showMessageFragment((String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_registering")), new LoadingDialogFragment.TimeoutListener() {
            @Override
            public void onTimeout() {
            }
        });
        // On success the loading message is dismissed before parsing the reply; on failure the
        // error is only logged, so callBackLogin is never invoked on this path.
        PDRegisterRequest.RegistByDevice(mActivity, new HttpApi.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ApiResponse result) {
                PDLog.i("guest login success");
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
                // The reply data is turned back into a JSON string for DoLoginSuccess to parse.
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String content) {
                PDLog.e("guest login failed " + statusCode + " " + content);
                ((PDSDKMainActivity) mActivity).dismissMessageFragment();
            }
        });
    }


    private void doWeixinLogin() {
        try {
            // If the app is missing, a toast is shown instead; any exception is logged and
            // swallowed, and isNetwork stays set until the timer clears it.
            if (PDSDKMainActivity.wxApi.isWXAppInstalled()){
                //授权登录
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_pd_auth";
                PDSDKMainActivity.wxApi.sendReq(req);
            }else{
                PDLog.e("未安装微信！");
                Toast.makeText(mActivity,"未安装微信！",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            PDLog.e(e);
        }



    }


    private void doQQLogin() {
        // The login result goes to the host activity's qqListener, not to code in this fragment.
        PDSDKMainActivity.tencent.login(this, "all", ((PDSDKMainActivity) mActivity).qqListener);
    }

    /**
     * Needs the keys id, recode, token and userid; a missing one throws and leads to the failure
     * callback. Example: {"id":"42","recode":"A1","token":"t","userid":"u"} gives the account name
     * "Guest_42".
     */
    private void DoLoginSuccess(String strdata) {

        image = ResourceHelper.getBitmap(mActivity, ResourceHelper.getDrawableId("pd_sdk_save_image"));
        try {
            JSONObject data = new JSONObject(strdata);
            String strToken;
            String strUserid;
            Bundle bundle = new Bundle();
            id = data.getString("id");
            recode = data.getString("recode");
            mAccountStr = "Guest_" + id;
            // When the drawable cannot be loaded, no image is built or saved, but the login still
            // goes ahead.
            if (image != null) {
                Code code = new Code();
                Bitmap bitmap = code.createBitmap(id, image,recode, isOut);
                saveImageToGallery(mActivity, bitmap);
                // Only the source drawable bitmap is recycled here, after the composite has been
                // built from it.
                image.recycle();
            }
            // Token and userid are read after the image is saved, so a missing token still leaves
            // the saved image behind but reports failure.
            strToken = data.getString("token");
            strUserid = data.getString("userid");
            bundle.putString("token",strToken);
            bundle.putString("userid",strUserid);
            // The login is reported before the account is saved and before the activity finishes.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            AccountDatabase.getInstance().saveAccount(mAccountStr, strToken, strUserid, "ACCOUNT",type);
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // This local bundle shadows the field and carries only the placeholder token for the
            // failure callback.
            Bundle bundle = new Bundle();
            bundle.putString("token","errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current milliseconds, so a time of 1234
     * gives 1234.jpg. Write errors are printed and execution continues to the gallery steps; mkdir
     * creates only the last folder level.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        String DIRECTORY = DCIM + "/Camera";
        File appDirs = new File(DIRECTORY);
        if (!appDirs.exists()) {
            appDirs.mkdir();
        }
        try {
            // insertImage reads the file at the given path and adds it to MediaStore under
            // fileName.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so this size overrides any layout changes made while the dialog
        // was paused.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases view and state references once the fragment is destroyed.
        guestLogin = null;
        phoneLogin = null;
        ok = null;
        mAccountStr = null;
        dialog = null;
        back = null;
        image = null;
        id = null;
        recode = null;
        wx = null;
        type = null;
        imageTitle = null;
        textTitle = null;
    }

}
