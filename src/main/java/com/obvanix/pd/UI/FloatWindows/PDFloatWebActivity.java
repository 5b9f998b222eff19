/*
 * Shows the user-center profile page in a WebView that fills this activity. initWebView builds the
 * page URL from the current game session (user, token, channel, role, server, balance, device) and
 * loads it. The WebView stays disabled until loading reaches 80 percent; at that point it is
 * enabled and the init callback is told of success once. Page scripts reach the JSNotify methods
 * under the name pd to close the activity or raise the FAQ callback. When the page asks for a
 * file, the chrome client stores the WebView's callback and opens an image chooser, and
 * onActivityResult hands the picked image back to that stored callback.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class PDFloatWebActivity extends Activity {
    private FrameLayout mFrameLayout;
    private LinearLayout mWebviewLoading;
    private TextView mLoadingTextView;
    private WebView mWebView;
    private GridView mGrideView;
    private Context myContext;
    private Activity mActivity;
    private RelativeLayout mMainRelativeLayout;
    private ImageView mBackImageView;
    private ImageView mExitImageView;
    private PDGanmeInfo mpdGanmeInfo;
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the success callback: progress events keep arriving, but only the first at or above
     * 80 reports it.
     */
    private boolean canCallback_flag = true;
    /**
     * Pending callbacks from the WebView's file requests; each is set when a chooser opens and
     * cleared once onActivityResult answers it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that tell onActivityResult which pending callback a chooser result belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    public WebChromeClient webChromeClient = new WebChromeClient() {
        // These openFileChooser overloads carry no @Override because the public WebChromeClient
        // does not declare them; older WebView releases find them by signature. All three route to
        // the single-Uri path.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        // Returning true tells the WebView that filePathCallback will get a value later;
        // onActivityResult supplies it, an empty array on cancel.
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

        //进度条控制加载页面显示
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At exactly 80 the spinner is still shown and the second check also passes; from 81
            // on the spinner is hidden.
            if (newProgress <= 80) {
                mWebviewLoading.setVisibility(View.VISIBLE);
            } else {
                mWebviewLoading.setVisibility(View.GONE);
            }
            if (newProgress >= 80) {
                if (canCallback_flag) {
                    mWebView.setEnabled(true);//设置为网页加载完成之后再开启交互
                    PDReflectResult.callBackUserInitCenter(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
                    canCallback_flag = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        mActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run before setContentView, since it creates mMainRelativeLayout.
        initView();
        setContentView(mMainRelativeLayout);
    }

    private void initView() {
        mMainRelativeLayout = (RelativeLayout) View.inflate(this, ResourceHelper.getLayoutId("pd_floatview_h5", mActivity), null);
        // The layout's own float_web_view is looked up here, but initWebView then replaces
        // mWebView with a new WebView and places that one in pd_floatWindow_fl.
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourceHelper.getId("float_web_view"));
        mFrameLayout = (FrameLayout) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
        initWebView();
        mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_layout_progress_prefecture"));
        mLoadingTextView = (TextView) mMainRelativeLayout.findViewById(ResourceHelper.getId("float_web_view_loading"));
        mBackImageView = (ImageView) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_iv_payment_back"));
        mExitImageView = (ImageView) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_payment_iv_close"));
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back walks the page history first and closes the activity only when there is no
                // history left.
                if (mWebView != null){
                    if (mWebView.canGoBack()){
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        mExitImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWebView() {
        mWebView = new WebView(myContext);
        String webUrl = PDManager.getInstance().getPdInfo().getFloatwindow_webUrl();
        mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();
        // Every query value comes from the game info, so without it the activity closes; finish
        // only schedules the close, hence the return.
        if (mpdGanmeInfo == null) {
            PDLog.e("PDGanmeInfo 为空 ，webview 退出");
            finish();
            return;
        }
        updateUserFloatWindowType();
        // Any URL read from the platform info is replaced by this fixed path under the user-center
        // endpoint.
        webUrl = PDHttpEndpoints.getUserCenter() + "/profile_ball.obvanix?action=index";
        StringBuffer buffer = new StringBuffer(webUrl);
        try {
            // Values are appended raw except the server, role and party names, which are
            // URL-encoded twice: "a b" becomes "a+b", then "a%2Bb". A null name makes URLEncoder
            // throw, and the catch below then returns before the page loads.
            buffer.append("&").append("userid=").append(mpdGanmeInfo.getGameUid())
                    .append("&").append("device=").append(SystemUtils.getDeviceId(myContext))
                    .append("&").append("token=").append(mpdGanmeInfo.getToken())
                    .append("&").append("channelId=").append(mpdGanmeInfo.getChannelId())
                    .append("&").append("roleid=").append(mpdGanmeInfo.getRoleId())
                    .append("&").append("rolelevel=").append(mpdGanmeInfo.getRoleLevel())
                    .append("&").append("serverid=").append(mpdGanmeInfo.getServerId())
                    .append("&").append("servername=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getServerName(),"UTF-8"),"UTF-8"))
                    .append("&").append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(),"UTF-8"),"UTF-8"))
                    .append("&").append("balance=").append(mpdGanmeInfo.getBalance())
                    .append("&").append("partyname=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getPartyName(),"UTF-8"),"UTF-8"))
                    .append("&").append("viplevel=").append(mpdGanmeInfo.getVipLevel())
                    .append("&").append("operationSystem=").append(mpdGanmeInfo.getSystemVersion())
                    .append("&").append("mobileClass=").append(mpdGanmeInfo.getModel())
                    .append("&").append("connectionType=").append(mpdGanmeInfo.getNetState());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Session cookies are removed before the first load so this page starts without them.
        CookieSyncManager.createInstance(myContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Returning false lets the WebView follow every link itself instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成后开启图片自动加载
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        if (buffer != null) {
            PDLog.e("buffer :" + webUrl);
            mWebView.loadUrl(buffer.toString());
        }
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Exposes JSNotify to page scripts as window.pd, so the page calls pd.exit() or
        // pd.openim(); only methods marked @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
        // Stays disabled until onProgressChanged sees 80 percent, so the page cannot be used
        // half-loaded.
        mWebView.setEnabled(false);//设置默认webview不可交互，等加载完成之后才能
        mFrameLayout.addView(mWebView);
    }

    /**
     * Android 5 and later path: the callback takes a Uri array and is answered in onActivityResult
     * under FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Older WebView path: the callback takes one Uri and is answered under FILECHOOSER_RESULTCODE.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    //更新用户悬浮窗类型
    private void updateUserFloatWindowType() {
        FloatWindowUtils.updateFloatWindowType(myContext, mpdGanmeInfo.getGameUid(), true);
    }

    /**
     * Page script calls these methods on a WebView background thread, not the main thread. exit
     * closes this activity and openim reports success to the FAQ callback.
     */
    public class JSNotify {
        @JavascriptInterface
        public void exit() {
            mActivity.finish();
        }
        @JavascriptInterface
        public void openim() {
            PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
        }
    }

    //选择图片回调
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Each case answers only the callback stored for its request code, then clears it, so a
        // late or repeated result is ignored.
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                if (null == mUploadMessage) {
                    break;
                }
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (result != null) {
                    // When ImageFilePath resolves a file path, a file URI replaces the content
                    // URI; otherwise the picked URI is passed on unchanged.
                    String path = ImageFilePath.getPath(PDFloatWebActivity.this, result);
                    if (!TextUtils.isEmpty(path)) {
                        result = Uri.parse("file:///" + path);
                    }
                }
                // The callback gets a value even when it is null; a WebView whose file request is
                // never answered does not open another chooser.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                if (null == mUploadMessageForAndroid5) {
                    break;
                }
                Uri pickedUri = null;
                if (intent != null && resultCode == RESULT_OK) {
                    pickedUri = intent.getData();
                }
                if (pickedUri != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{pickedUri});
                } else {
                    // Cancel answers with an empty array instead of leaving the request open.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Child views are removed before destroy, which frees the WebView; it must not be used
        // afterwards.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }


}
