/*
 * One activity both starts a Weibo share and receives its result. If the launch intent carries no
 * Weibo response, it asks PDShare to send the message; when Weibo returns, onNewIntent or a fresh
 * onCreate hands the response to onResponse. onResponse maps the error code to the callback and
 * closes the activity.
 */
package com.obvanix.pd.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.obvanix.pd.PDManager;

/**
 * Weibo 分享：PDShare 打开它时发出分享（PDShare.sendMultiMessage）；Weibo 把分享结果送回到它
 * （onNewIntent），结果交给 setMypdShareCallback 设下的回调后关闭。
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

	/**
	 * Static, so an instance created for a result reaches the callback set before the share began.
	 */
	private static PDShareCallback mypdShareCallback;
	private IWeiboShareAPI weiboShareAPI;

	/**
	 * Static: the callback set last receives every later Weibo result.
	 */
	public static void setMypdShareCallback(PDShareCallback pdShareCallback) {
		WeiboShareActivity.mypdShareCallback = pdShareCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is built from PDInfo's Weibo key on every create, because onNewIntent relies on
		// this field.
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, PDManager.getInstance().getPdInfo().getSinaWeiboKey());
		weiboShareAPI.registerApp();
		// 由 Weibo 送回结果而新建时直接处理结果，否则发出分享
		if (!weiboShareAPI.handleWeiboResponse(getIntent(), this)) {
			// Only the first flag is true here.
			PDManager.getInstance().getPdShare().sendMultiMessage(true, false, false, false, false, false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the result intent instead of the launch one.
		setIntent(intent);
		weiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Success reports 0, cancel 2 and failure 1, as the WeChat entries do.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// An error code other than these three reaches no callback; the activity still finishes.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			mypdShareCallback.onComplete(0, "分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			mypdShareCallback.onCancel(2, "分享取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			mypdShareCallback.onError(1, "分享失败");
			break;
		}
		finish();
	}
}
