/*
 * Receives share results from the OpenSDK and forwards them to a static PDShareCallback. onCreate
 * builds an IWXAPI keyed by the channel parameter "wx_key" and passes the launching intent to
 * handleIntent, which calls onReq or onResp on this activity. onNewIntent does the same for later
 * intents. onResp turns the error code into onComplete (0), onCancel (2) or onError (1) and then
 * closes the activity, so the callback must be set before a share starts.
 */
package com.obvanix.fengshen.huawei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.share.PDShareCallback;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;
    /**
     * Static, so one callback is shared by every instance of this activity and is kept between
     * launches until setMypdShareCallback replaces it.
     */
    private static PDShareCallback mypdShareCallback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            api = WXAPIFactory.createWXAPI(WXEntryActivity.this, PlatformConfig.getChannelParam("wx_key"));
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // If the key lookup or the SDK call throws, the error is logged and the activity
            // closes without the callback ever being called.
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent makes getIntent return the newest intent; when onCreate failed, api stays null
        // and the new intent is ignored.
        if (api != null)
            api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        // The switch has only a default branch, so every incoming request takes the same path.
        switch (req.getType()) {
            default:
                finish(); //从微信主动打开的,不用回调，直接回到游戏
                break;
        }
    }

    public void onResp(BaseResp resp) {
        // Both the command type and the response class must match; any other response skips the
        // callback but still reaches finish().
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // ERR_COMM, ERR_SENT_FAILED and any unlisted code report a failed share.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权返回这个错误
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }
        finish();
    }

    public static void setMypdShareCallback(PDShareCallback mypdShareCallback) {
        WXEntryActivity.mypdShareCallback = mypdShareCallback;
    }
}
