/*
 * Passes intents that come back from WeChat to the WeChat Open SDK, which calls back into onReq
 * and onResp on this activity. A share response becomes a call on the static PDShareCallback set
 * by setMypdShareCallback. Any other response or request just closes the activity. The API built
 * in onCreate is reused for later intents that reach the same instance.
 */
package com.obvanix.fszhs.samsung.wxapi;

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

/**
 *
 * 微信分享封装的Activity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * This field belongs to each instance and is built with the activity itself as context. It
	 * stays null if createWXAPI threw, and onNewIntent checks for that.
	 */
	private IWXAPI api;
	private static PDShareCallback mypdShareCallback;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 微信sdk api
		try {
			api = WXAPIFactory.createWXAPI(this, PlatformConfig.getChannelParam("wx_key"));
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			// Only the failure path finishes here. On success the activity stays open until onReq
			// or onResp finishes it.
			finish();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// started the activity.
		setIntent(intent);
		if (api != null)
			api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:

				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:

				break;
			default:
				break;
		}
		finish();
	}


	@Override
	public void onResp(BaseResp resp) {
		// Share results map to 0 for success, 2 for cancel and 1 for denied or any other
		// failure.
		int result = 0;
		// Both the type and the class are checked before errCode is read. Responses of any other
		// kind skip the callback but still finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp){
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = 0;
					mypdShareCallback.onComplete(result, "分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = 2;
					mypdShareCallback.onCancel(result, "分享取消");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = 1;
					mypdShareCallback.onError(result, "分享拒绝");
					break;
				default:
					mypdShareCallback.onError(1, "分享失败");
					break;
			}
		}
		finish();
	}

	/**
	 * The callback is static, so all instances share it and it must be set before WeChat returns a
	 * share result.
	 */
	public static void setMypdShareCallback(PDShareCallback pdShareCallback){
		WXEntryActivity.mypdShareCallback = pdShareCallback;
	}
}
