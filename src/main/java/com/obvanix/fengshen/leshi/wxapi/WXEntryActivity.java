/*
 * Receives WeChat OpenSDK results for this channel and turns share responses into calls on a
 * statically stored PDShareCallback. onCreate builds the IWXAPI from the channel parameter
 * "wx_key" and passes the launching intent to it; handleIntent then dispatches to onReq or onResp.
 * onNewIntent does the same for later intents. Each dispatched request or response closes the
 * activity. setMypdShareCallback has to run before a share response arrives, because onResp reads
 * the static field directly.
 */
package com.obvanix.fengshen.leshi.wxapi;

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
	private IWXAPI api;//用于接收微信第三方分享回调

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; // 553779201
	/**
	 * Static, so one callback serves every instance and the most recent setter call replaces the
	 * earlier one.
	 */
	private static PDShareCallback mypdShareCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			api = WXAPIFactory.createWXAPI(this, PlatformConfig.getChannelParam("wx_key"));
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			// Reached when createWXAPI or handleIntent throws; the activity closes without
			// dispatching anything.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent; api is null here only when
		// createWXAPI threw in onCreate.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	//微信第三方分享请求回调
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				break;
		}
		// No request type is handled; every request just closes the activity.
		finish();
	}

	//微信第三方分享相应回调
	@Override
	public void onResp(BaseResp resp) {
		// Only share responses reach the callback; any other code reports a failed share, and the
		// activity still closes.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
			// WeChat codes map to callback codes: ERR_OK gives 0, user cancel gives 2, and auth
			// denied or any other code gives 1.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK://分享成功
					mypdShareCallback.onComplete(0, "分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
					mypdShareCallback.onCancel(2, "分享取消");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED://分享拒绝
					mypdShareCallback.onError(1, "分享拒绝");
					break;
				default:
					mypdShareCallback.onError(1, "分享失败");
					break;
			}
		}
		finish();
	}

	public static void setMypdShareCallback(PDShareCallback pdShareCallback) {
		WXEntryActivity.mypdShareCallback = pdShareCallback;
	}

}
