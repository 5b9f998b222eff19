/*
 * Handles WeChat share results for this package and closes itself after each response. The API key
 * comes from the PlatformConfig channel parameter "wx_key" rather than PDManager. onResp acts only
 * on SendMessageToWX responses, passing them to the static PDShareCallback set through
 * setMypdShareCallback, so login responses reach finish without being processed.
 */
package com.obvanix.fs.nearme.gamecenter.wxapi;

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

    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static PDShareCallback mypdShareCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        try {
            // If the key lookup or creation throws, the catch logs and finishes, leaving api null
            // for onNewIntent's check.
            api = WXAPIFactory.createWXAPI(this, PlatformConfig.getChannelParam("wx_key"));
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Updates the stored intent so getIntent returns the one now being handled.
        setIntent(intent);

        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // The only branch is default, so any request closes the activity unhandled.
        switch (req.getType()) {
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 这里接收第三方应用 分享 或者登录的消息
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // Any code other than these three reports a failed share.
            switch (resp.errCode) {
                // Codes: 0 for complete, 2 for cancel, 1 for denied or any other error.
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }

        // Closes after every response, whatever its type.
        finish();
    }

    /**
     * Stores the callback in the shared static field, where it stays until it is replaced and is
     * used by every instance.
     */
    public static void setMypdShareCallback(PDShareCallback callback){
        mypdShareCallback = callback;
    }
}
