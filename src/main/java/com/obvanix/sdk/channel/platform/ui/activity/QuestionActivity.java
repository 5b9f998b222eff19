/*
 * Shows the survey web page inside the customer-service layout. Its back and close buttons, and
 * the page itself through pd.exit(), all finish the activity. The page url is the customer-service
 * base plus the survey path, with the signed-in user's id and token, the device id and the channel
 * id added as query values. InstanceCore's config must be set before this starts, as
 * PlatformGame.init does, because its device and channel ids are read here.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 问卷调查页面: 与客服页面同一布局,加载问卷页,页面可通过 pd.exit() 关闭
 */
public class QuestionActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout mainLayout = (RelativeLayout) View.inflate(this, ResourceHelper.getLayoutId("pd_platform_cs_web"), null);
        FrameLayout frameLayout = (FrameLayout) mainLayout.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
        // The progress area of the shared layout stays hidden for the whole life of this page.
        mainLayout.findViewById(ResourceHelper.getId("pd_layout_progress_prefecture")).setVisibility(View.GONE);
        // One listener serves both buttons, so each of them just ends the activity.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        ((ImageView) mainLayout.findViewById(ResourceHelper.getId("pd_iv_payment_back"))).setOnClickListener(close);
        ((ImageView) mainLayout.findViewById(ResourceHelper.getId("pd_payment_iv_close"))).setOnClickListener(close);

        // The WebView is built in code and placed into the layout's frame.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // passing them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface are reachable from the page, so the page can
        // call just pd.exit().
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
        frameLayout.addView(mWebView);
        setContentView(mainLayout);

        PlatformConfig config = InstanceCore.getConfig();
        String url = UrlParser.getInstance().getCustomerServiceWebUrl() + "/passport/survey.example";
        // 完整地址带用户token,只记录基础地址
        PDLog.d("question url :" + url);
        // When nobody is signed in, the id and token are null and string concatenation puts the
        // text "null" into the query.
        mWebView.loadUrl(url + "?userid=" + InstanceCore.getPd_uid() + "&token=" + InstanceCore.getPd_token()
                + "&device=" + config.getDeviceId() + "&channelId=" + config.getChannelId());
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * The object exposed to the page as "pd".
     */
    public class JSNotify {
        @JavascriptInterface
        public void exit() {
            finish();
        }
    }
}
