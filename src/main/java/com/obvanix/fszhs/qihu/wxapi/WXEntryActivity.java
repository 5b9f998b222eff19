/*
 * Receives results that come back from WeChat to this app and passes each one first to the Matrix
 * SDK and then to the WeChat Open SDK. The WeChat Open SDK calls back into onReq and onResp on
 * this activity. A share response becomes a call on the PDShareCallback stored through
 * setMypdShareCallback, so that callback must be set before a share result arrives. The activity
 * finishes after every intent it handles and shows no screen of its own.
 */
package com.obvanix.fszhs.qihu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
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
	/**
	 * This field is static so that onNewIntent can reuse an API created by an earlier onCreate. It
	 * is made with the application context, so it keeps no finished activity alive.
	 */
	private static IWXAPI api;
	private static PDShareCallback mypdShareCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window features are requested before super.onCreate, ahead of any content being
		// set, which is when Android accepts them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Catching Throwable, not just Exception, means even an Error from the Matrix calls cannot
		// stop the WeChat handling below.
		try {
			Matrix.wxLoginCallback(getIntent());

			// intent is the same object that getIntent returns, so the function_code extra added
			// here is still present when the WeChat API handles the intent below.
			intent.putExtra("function_code", 2070);
			Matrix.execute(WXEntryActivity.this, intent, null);
		} catch (Throwable e) {
		}
		try {
			// 微信sdk api
			api = WXAPIFactory.createWXAPI(getApplicationContext(), PlatformConfig.getChannelParam("wx_key"));
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			finish();
			return;
		}
		// The activity finishes on both paths, whether or not the intent could be handled.
		finish();
		return;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			Matrix.wxLoginCallback(intent);
		} catch (Exception e) {
		}
		// api stays null until an onCreate in this process gets past createWXAPI. Until then only
		// the Matrix callback sees the new intent.
		if (api != null)
			api.handleIntent(intent, this);
		finish();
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
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp){
			PDLog.d("360微信分享收到回调");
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
	 * The callback is static, so one value serves every instance and the last call wins.
	 */
	public static void setMypdShareCallback(PDShareCallback pdShareCallback){
		WXEntryActivity.mypdShareCallback = pdShareCallback;
	}
}
