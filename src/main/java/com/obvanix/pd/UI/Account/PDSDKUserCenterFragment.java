/*
 * Shows a user center web page for the logged-in account in a dialog, passing account, device and
 * role details in the query string. onCreateView runs bindViews, initData and bindListeners in
 * order: initData reads the first type 1 account from AccountDatabase into token and userId, and
 * bindListeners builds the URL from those values, the device id and PDManager's game info,
 * configures the WebView and loads it. The page talks back through the JSNotify object registered
 * as "pd", whose calls move to the main thread and act only while the WebView shows a page on the
 * user center host. File picks the page asks for go through the host activity and come back via
 * uploadMessage.
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PDSDKUserCenterFragment extends BaseDialogFragment2
        implements android.view.View.OnClickListener {
    /**
     * mActivity      ：PDSDKMainActivity引用
     * args           : Fragment传递的Bundle参数
     * deviceId       ：设备ID
     * token          : 自动登录令牌
     * userId         : 用户ID
     * webView        : 显示用户中心页面控件
     * uploadMessage  : 文件选择结果回调
     * fileChooserRequestCode ：打开文件选择器的请求码
     * rootLayout     ：根布局
     * handler        ：用于在主线程执行JS回调
     */
    private LinearLayout rootLayout;
    private WebView webView;
    private String deviceId, token, userId;
    private Bundle args;
    private Activity mActivity;
    /**
     * Bound to the thread that constructs the fragment; JSNotify posts to it, and onDestroy sets
     * it to null.
     */
    private Handler handler = new Handler();
    private ValueCallback<Uri> uploadMessage;
    private int fileChooserRequestCode = 1;

    public static PDSDKUserCenterFragment newInstance(Bundle args) {
        PDSDKUserCenterFragment fragment = new PDSDKUserCenterFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourceHelper
                .getStyleId("pd_sdk_dialog_center_fragment"));
        return fragment;
    }

    /**
     * 加载数据库中符合条件的登录信息
     */
    private void loadLoginInfo() {
        List<AccountRecord> accountEntities ;
        // 从本地获取自动登录的信息
        try {
            // Only the first record returned for type 1 is used below.
            accountEntities = AccountDatabase.getInstance().getAccountDao().findByType(1);
        } catch (Exception e) {
            PDLog.e(e);
            accountEntities = new ArrayList <>();
        }
        // An empty result reports failure through callBackUserCenter and returns with token and
        // userId left null; a first record whose login type is not 1 also reports failure and then
        // finishes the host activity.
        if (accountEntities.isEmpty()) {
            args.putString("error", "请先登录");
            PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, args);
            return;
        }
        // 将数据库中属于自动登录的信息提取
        if (accountEntities.get(0).getLoginType() == 1) {
            token = accountEntities.get(0).getToken();
            userId = accountEntities.get(0).getUserId();
        } else {
            args.putString("error", "请先登录");
            PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, args);
            mActivity.finish();
        }
    }

    @Override
    protected void initData() {
        // args must be set before loadLoginInfo, which writes the error text into it. The token
        // and userId it loads are read later by bindListeners to build the URL.
        args = getArguments();
        loadLoginInfo();
        deviceId = SystemUtils.getDeviceId(mActivity);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mActivity.finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        webView = (WebView) view.findViewById(ResourceHelper
                .getId("pd_sdk_user_center_webview"));
    }

    /**
     * 用户中心webView控件初始化
     */

    @Override
    @SuppressLint("JavascriptInterface") protected void bindListeners() {
        PDGanmeInfo info = PDManager.getInstance().getPdGameInfo();
        // Without game info a fresh PDGanmeInfo is used, so its getters supply the role and server
        // values.
        if (info == null) {
            info = new PDGanmeInfo();
        }
        String urlUserCenterInfo = PDHttpEndpoints.getUserCenter()+ "/profile.obvanix?action=index";
        StringBuffer buffer = new StringBuffer(urlUserCenterInfo);
        try {
            // Values are appended as they are except servername, gamename and partyname, which are
            // URL-encoded twice: "A B" becomes "A+B" and then "A%2BB", and 中 becomes %E4%B8%AD and
            // then %25E4%25B8%25AD. The gamename parameter carries getRolename.
            buffer.append("&")
                    .append("userid=").append(userId)
                    .append("&")
                    .append("device=").append(deviceId)
                    .append("&")
                    .append("token=").append(token)
                    .append("&")
                    .append("channelId=").append(info.getChannelOid())
                    .append("&")
                    .append("roleid=").append(info.getRoleId())
                    .append("&")
                    .append("rolelevel=").append(info.getRoleLevel())
                    .append("&")
                    .append("serverid=").append(info.getServerId())
                    .append("&")
                    .append("servername=").append(URLEncoder
                            .encode(URLEncoder.encode(info.getServerName(), "UTF-8"), "UTF-8"))
                    .append("&")
                    .append("gamename=").append(URLEncoder
                            .encode(URLEncoder.encode(info.getRolename(), "UTF-8"), "UTF-8"))
                    .append("&")
                    .append("balance=").append(info.getBalance())
                    .append("&")
                    .append("partyname=").append(URLEncoder
                            .encode(URLEncoder.encode(info.getPartyName(), "UTF-8"), "UTF-8"))
                    .append("&")
                    .append("viplevel=").append(info.getVipLevel());
        } catch (Exception e1) {
            // An exception while building the address stops here, before the WebView is set up, so
            // no page loads and no JS interface is added.
            e1.printStackTrace();
            return;
        }
        CookieSyncManager.createInstance(mActivity);
        CookieSyncManager.getInstance().startSync();
        // removeSessionCookie()方法移除Cookie
        CookieManager.getInstance().removeSessionCookie();
        // JavaScript must be on for the page scripts and for the "pd" interface added at the end
        // of this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 点击获得焦点
        webView.requestFocusFromTouch();
        // 禁止页面的放大缩小功能
        webView.getSettings().setSupportZoom(false);
        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 加载方式 LayoutAlgorithm.SINGLE_COLUMN单列显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 开启 Database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        // 开启Application Cache 功能
        webView.getSettings().setAppCacheEnabled(true);
        // true：让页面自适应手机屏幕 false：让手机按网页宽度缩放
        webView.getSettings().setUseWideViewPort(false);
        // true：按照最小占满手机屏幕进行缩放 否则按照网页宽度缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        // 呈现内容的缓存模式 LOAD_NO_CACHE 不使用缓存，只从网络加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后开启图片自动加载
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
            // 链接在当前WebView中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, on any host, loads in this WebView, which is why JSNotify checks
                // isUserCenterPage before acting.
                webView.loadUrl(url);
                return true;
            }
        });
        if (buffer != null) {
            // Only the base address is logged, not the query holding token and device id.
            PDLog.e("buffer :" + urlUserCenterInfo);
            webView.loadUrl(buffer.toString());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mActivity.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
            }
        });
        webView.addJavascriptInterface(new JSNotify(), "pd");
    }

    /**
     * 判断当前页面是否来自用户中心地址（协议、主机、端口一致）
     */
    private boolean isUserCenterPage() {
        if (webView == null) {
            return false;
        }
        String current = webView.getUrl();
        if (current == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(PDHttpEndpoints.getUserCenter());
        // Scheme and host are compared ignoring case and the port exactly; Uri.getPort returns -1
        // when no port is written, so a URL without a port does not match the same host written
        // with :443.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }
    // 供页面JS调用的接口
    public class JSNotify {
        /**
         * JavascriptInterface methods are called on a WebView background thread, so each posts its
         * work to handler; the page check then runs on the main thread, where webView.getUrl may
         * be read.
         */
        @JavascriptInterface
        public void change() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUserCenterPage()) {
                        return;
                    }
                    // Logs out, reopens the login spinner fragment with content_type 1002 and
                    // closes this dialog.
                    PDManager.getInstance().logout();
                    args.putInt("content_type", 1002);
                    ((PDSDKMainActivity) mActivity)
                            .showFragment("PDSDKLoginFragmentSpinner", args);
                    dismiss();
                }
            });
        }
        @JavascriptInterface
        public void exit() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUserCenterPage()) {
                        return;
                    }
                    mActivity.finish();
                }
            });
        }
    }
    /**
     * 将文件选择结果回传给页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the picked Uri to the page, or null when the pick was cancelled or returned no
        // intent, and clears uploadMessage so each callback gets one value.
        if (requestCode == fileChooserRequestCode && uploadMessage != null) {
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Runs only for starts made through this fragment; the file chooser above starts through
        // mActivity. For the chooser request code it gives a pending callback the data Uri of the
        // outgoing intent, or null, and clears it.
        if (requestCode == fileChooserRequestCode) {
            if (null == uploadMessage) {
                return;
            }
            Uri result = intent == null ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    @Override
    public void onClick(View v) {

    }
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                ResourceHelper.getLayoutId("pd_sdk_dialog_user_center_webview"), container, false);
        // bindViews must run before bindListeners, which uses webView. The dialog already exists
        // when onCreateView runs, so getDialog() in initData returns it.
        bindViews(rootLayout);
        initData();
        bindListeners();
        return rootLayout;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from rootLayout and stripped of child views before destroy is
        // called.
        if (webView != null) {
            if (rootLayout != null) {
                rootLayout.removeAllViews();
            }
            webView.removeAllViews();
            webView.destroy();
        }
        deviceId = null;
        token = null;
        userId = null;
        handler = null;
        rootLayout = null;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView pause and resume its own processing along
        // with the fragment.
        webView.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
