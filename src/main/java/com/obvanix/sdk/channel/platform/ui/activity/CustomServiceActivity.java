/*
 * Shows the customer-service web page in a full-screen WebView and connects it to native code.
 * onCreate sets up resources, then initView inflates the layout and calls initWebView, which
 * builds the page URL from user, role and device data, configures and loads a new WebView, and
 * adds it to the frame container. The page can call exit and openim through the JavaScript object
 * pd, and page progress reaching 80 triggers a one-time IM callback. File uploads start an image
 * picker, and onActivityResult hands the result to the pending WebView callback, matched by
 * request code.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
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

import com.tencent.qcloud.utils.IMCallbackHandle;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.network.NetWorkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class CustomServiceActivity extends Activity {

    private Context myContext;

    private RelativeLayout mMainRelativeLayout;
    private WebView mWebView;
    private ChannelGameInfo mGameInifo;
    private PlatformConfig myPlatformConfig;
    private FrameLayout mFrameLayout;
    private LinearLayout mWebviewLoading;
    private TextView mLoadingTextView;
    private ImageView mBackImageView;
    private ImageView mExitImageView;
    private Activity mActivity;
    private GridView mGrideView;

    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared after the first IM callback, so later progress updates in this activity do not fire
     * it again.
     */
    private boolean canCallback_flag = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        mActivity = this;
        // Runs before initView, which resolves the layout and view ids through ResourceHelper.
        ResourceHelper.init(this);
        initView();
        setContentView(mMainRelativeLayout);
    }

    private void initWebView() {
        // Replaces the WebView found by id in initView with a new instance; only this one is
        // configured, loaded and added to mFrameLayout.
        mWebView = new WebView(myContext);
        String webUrl = UrlParser.getInstance().getCustomerServiceWebUrl();
        try {
            mGameInifo = InstanceCore.getGameInfo();
            myPlatformConfig = InstanceCore.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e("please check init pararm,just return");
            // Closes the activity when the game info or config cannot be read; initView still goes
            // on to bind the buttons after this return.
            finish();
            return;
        }
        String baseUrl = webUrl + "/passport/profile_ball.example?action=faq";
        StringBuffer sb = new StringBuffer(baseUrl);
        try {
            String cs_name;
            // Users on the PD_CHANNEL_ID channel are identified by InstanceCore.getPd_uid, and
            // every other channel uses the game's own uid.
            if (myPlatformConfig.getChannelId().equals(UrlParser.PD_CHANNEL_ID)) {
                cs_name = InstanceCore.getPd_uid();
            } else {
                cs_name = mGameInifo.getGameUid();
            }
            // Server name, game name and party name are URL-encoded twice, so a space becomes +
            // and then %2B, and each % from the first pass becomes %25, for example %E4 becomes
            // %25E4; the other values are appended without encoding.
            sb.append("&").append("userid=").append(cs_name).append("&").append("device=").append(myPlatformConfig.getDeviceId())
                    .append("&").append("token=").append(InstanceCore.getPd_token()).append("&").append("channelId=")
                    .append(myPlatformConfig.getChannelId()).append("&").append("roleid=").append(mGameInifo.getRoleId()).append("&")
                    .append("rolelevel=").append(mGameInifo.getRoleLevel()).append("&").append("serverid=").append(mGameInifo.getServerId())
                    .append("&").append("servername=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getServerName(), "UTF-8"), "UTF-8"))
                    .append("&").append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getGameName(), "UTF-8"), "UTF-8"))
                    .append("&").append("balance=").append(mGameInifo.getBalance()).append("&").append("partyname=")
                    .append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getPartyName(), "UTF-8"), "UTF-8")).append("&").append("viplevel=")
                    .append(mGameInifo.getVipLevel()).append("&").append("operationSystem=").append(myPlatformConfig.getPhoneSystem())
                    .append("&").append("mobileClass=").append(myPlatformConfig.getPhoneModel()).append("&").append("connectionType=")
                    .append(NetWorkUtils.getNetState(this));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, including a null name passed to URLEncoder, leaves the WebView
            // unconfigured, unloaded and never added to the layout.
            return;
        }

        // Needed so the page can reach the pd bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Each load goes to the network rather than using cached copies of the page.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView itself load links inside this activity instead
                // of passing them to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Turns automatic image loading on once a page finishes, in case it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        if (sb != null) {
            // the full url carries the user token, so only the base address is logged
            PDLog.e("buffer :" + baseUrl);
            mWebView.loadUrl(sb.toString());
        }
        // Set after loadUrl, but loading starts asynchronously, so progress for this first page
        // still reaches this client.
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page scripts call window.pd.exit() and window.pd.openim(), which are handled by
        // JSNotify.
        mWebView.addJavascriptInterface(new JSNotify(), "pd");//增加Js调用原生代码接口
        mFrameLayout.addView(mWebView);

    }

    private void initView() {

        mMainRelativeLayout = (RelativeLayout) View.inflate(this, ResourceHelper.getLayoutId("pd_platform_cs_web"), null);
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourceHelper.getId("float_web_view"));
        mFrameLayout = (FrameLayout) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
        // Must come after the lookup of mFrameLayout, because initWebView adds its WebView to that
        // container.
        initWebView();
        mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_layout_progress_prefecture"));
        mLoadingTextView = (TextView) mMainRelativeLayout.findViewById(ResourceHelper.getId("float_web_view_loading"));

        mBackImageView = (ImageView) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_iv_payment_back"));
        mExitImageView = (ImageView) mMainRelativeLayout.findViewById(ResourceHelper.getId("pd_payment_iv_close"));

        // Back moves through the WebView history first and finishes the activity only when no
        // earlier page remains.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();

                    }
                }

            }
        });
        mExitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Removes and destroys the WebView created in initWebView before the activity is torn
        // down.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();

    }

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Fires on the first progress update at or above 80 percent rather than waiting for
            // 100, then clears canCallback_flag so IM is told only once.
            if (newProgress >= 80 && canCallback_flag) {
                mWebView.setEnabled(true);
                //回调
                IMCallbackHandle.callBackImStart("客服页面加载完成,回调IM");
                canCallback_flag = false;
            }

        }


        // These openFileChooser overloads ignore acceptType and capture; all of them open the same
        // image picker and get a single Uri back through onActivityResult with
        // FILECHOOSER_RESULTCODE.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }
    };

    /**
     * Holds at most one pending callback of each kind, so a new chooser request replaces an
     * earlier one that was never answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A pending callback receives exactly one value and is then cleared, whether a file was
        // picked or the picker was cancelled.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // A cancelled or empty result is reported as an empty array rather than null, and only
            // one item is returned because getData yields a single Uri.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to images.
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);

    }

    /**
     * Page script invokes the methods marked JavascriptInterface through the name pd, and they run
     * on the WebView's bridge thread rather than the main thread; openim opens native customer
     * service through PlatformChannel.
     */
    public class JSNotify {
        @JavascriptInterface
        public void exit() {
            mActivity.finish();
        }

        @JavascriptInterface
        public void openim() {
            PlatformChannel.callCustomerService(mActivity);
        }
    }
}
