// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members this project calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Makes the share API: it hands a message to the Weibo app's share screen by an intent.
 */
public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
	/** Extra of the intent by which the Weibo app answers. */
	public static final String EXTRA_RESP_ERRCODE = "weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				registered = appKey != null && appKey.length() > 0;
				return registered;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return shareIntent().resolveActivity(context.getPackageManager()) != null;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
				handler.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				if (!registered || !isWeiboAppSupportAPI()) {
					listener.onWeiboException(new WeiboException(registered ? "Weibo app not installed" : "app not registered"));
					return false;
				}
				Intent intent = shareIntent();
				intent.putExtra("weibo_app_key", authInfo.getAppKey());
				intent.putExtra("weibo_transaction", request.transaction);
				if (request.multiMessage != null && request.multiMessage.textObject != null) {
					intent.putExtra("weibo_text", request.multiMessage.textObject.text);
				}
				activity.startActivity(intent);
				return true;
			}

			private Intent shareIntent() {
				Intent intent = new Intent(ACTION_SHARE);
				intent.setPackage(WEIBO_PACKAGE);
				return intent;
			}
		};
	}
}
