/*
 * Sends the content described by a PDShareInfo to WeChat chats, WeChat Moments or Sina Weibo.
 * initshare must run first: it keeps the context and, when the PDManager info holds the keys,
 * creates and registers the WeChat and Weibo APIs in static fields. doshare then stores the
 * activity, the callback and the share info. It passes the callback to the WeChat entry activity
 * by reflection and to WeiboShareActivity, then dispatches on the platform, either directly or
 * through a chooser dialog whose listeners call back into the shareBy methods. WeChat messages are
 * built per share type, with scene 1 for a chat and 2 for Moments.
 */
package com.obvanix.pd.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.model.ShareItem;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class PDShare {

	/**
	 * Side length in pixels of the WeChat thumbnail; createScaledBitmap gets it for both width and
	 * height, so a 160 by 80 image becomes 80 by 80 and loses its aspect ratio.
	 */
	private static final int THUMB_SIZE = 80;
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * REDIRECT_URL and SCOPE go into the AuthInfo built in sendMultiMessage; SCOPE is one
	 * comma-separated string of Weibo permission names.
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog" + ",invitation_write";

	public static final String SHARE_INFO = "pd_share_info";

	private Context myContext;
	private Activity myActivty;
	/**
	 * Static, so every PDShare instance shares the callback last given to doshare; it stays null
	 * until then, and the WeChat builders and ShareCancelListener read it.
	 */
	private static PDShareCallback mPdShareCallback = null;

	/**
	 * Replaced on each doshare and read by the builders only when they run, so a platform picked
	 * later in the chooser uses the info from the latest doshare call.
	 */
	public static PDShareInfo myPdShareInfo;
	/**
	 * Set only when initshare finds a non-empty WeChat key.
	 */
	private static IWXAPI api;
	/**
	 * Set only when both the WeChat and the Weibo keys are non-empty, because the Weibo setup is
	 * nested in the WeChat branch of initshare.
	 */
	private static IWeiboShareAPI myWeiboShareAPI = null;

	private static String SinaWeibokey;
	private static String Wxkey;

	// Platform chooser state read by the share dialog listeners
	private Dialog shareDialog;
	private List<ShareItem> shareItems;

	/**
	 * Matched in doshare against getSharePlatform; a value outside 0 to 3 falls through the switch
	 * and nothing is shared.
	 */
	public static final int ST_ALL_PLATFORM = 0;
	public static final int ST_WECHAT_PLATFORM = 1;
	public static final int ST_WECHATMOMENTS_PLATFORM = 2;
	public static final int ST_SINA_WEIBO_PLATFORM = 3;


	/**
	 * Values compared with getShareType in dowechat and dowechatmoments; only TEXT, PHOTO, WEBURL,
	 * MUSIC and VIDEO have a case, so AUTO, APP and FILE send nothing to WeChat.
	 */
	public class PDshareType {
		public static final int AUTO_SHARE = 0;
		public static final int TEXT_SHARE = 1;
		public static final int PHOTO_SHARE = 2;
		public static final int WEBURL_SHARE = 3;
		public static final int APP_SHARE = 4;
		public static final int MUSIC_SHARE = 5;
		public static final int VIDEO_SHARE = 6;
		public static final int FILE_SHARE = 7;

	}

	/**
	 * Shows a plain list dialog of the three platforms; canceling it goes to ShareCancelListener
	 * and a tap to SharePlatformClickListener, which both reach back into this instance.
	 */
	private void doallshare() {
		// Each chooser item's id is its platform's view id, which SharePlatformClickListener compares.
		String[] names = { "pd_share_wechat", "pd_share_wechatmoments", "pd_share_sina" };
		shareItems = new ArrayList<ShareItem>();
		List<String> labels = new ArrayList<String>();
		for (String name : names) {
			shareItems.add(new ShareItem(ResourceHelper.getId(name)));
			// Labels are added in the same order as shareItems, so a list position is also an
			// index into shareItems.
			labels.add(myActivty.getString(ResourceHelper.getStringId(name)));
		}
		ListView list = new ListView(myActivty);
		list.setAdapter(new ArrayAdapter<String>(myActivty, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new SharePlatformClickListener(this));
		shareDialog = new Dialog(myActivty);
		shareDialog.setContentView(list);
		shareDialog.setOnCancelListener(new ShareCancelListener(this));
		shareDialog.show();
	}

	/**
	 * The Intent carries no extras; the content stays in the static myPdShareInfo. It uses
	 * myContext, so initshare must have run.
	 */
	private void dosina() {
		Intent sinashare = new Intent(this.myContext, WeiboShareActivity.class);
		this.myContext.startActivity(sinashare);
	}

	private void dowechat() {
		// Without the WeChat app a toast is posted on the UI thread and the method returns without
		// calling the callback.
		if (!api.isWXAppInstalled()) {
			myActivty.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(myContext, "请安装微信客户端,再尝试分享", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		// Scene 1 selects a WeChat chat session in the builders.
		switch (myPdShareInfo.getShareType()) {
		case PDshareType.TEXT_SHARE:
			this.wx_text_share(1);
			break;
		case PDshareType.VIDEO_SHARE:
			this.wx_video_share(1);
			break;
		case PDshareType.MUSIC_SHARE:
			this.wx_music_share(1);
			break;
		case PDshareType.PHOTO_SHARE:
			this.wx_image_share(1);
			break;
		case PDshareType.WEBURL_SHARE:
			this.wx_webpage_share(1);
			break;

		}

	}

	private void dowechatmoments() {
		if (!api.isWXAppInstalled()) {
			myActivty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myContext, "请安装微信客户端,再尝试分享", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		// Same dispatch as dowechat, but scene 2 selects the Moments timeline.
		switch (myPdShareInfo.getShareType()) {
		case PDshareType.TEXT_SHARE:
			this.wx_text_share(2);
			break;
		case PDshareType.VIDEO_SHARE:
			this.wx_video_share(2);
			break;
		case PDshareType.MUSIC_SHARE:
			this.wx_music_share(2);
			break;
		case PDshareType.PHOTO_SHARE:
			this.wx_image_share(2);
			break;
		case PDshareType.WEBURL_SHARE:
			this.wx_webpage_share(2);
			break;

		}
	}

	/**
	 * Builds a Weibo message that carries text only when hasText is set, then sends it with the
	 * stored Weibo token and an auth listener.
	 */
	void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasMusic, boolean hasMusic2, boolean hasVideo,
			boolean hasFile) {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(myActivty, SinaWeibokey, REDIRECT_URL, SCOPE);
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(myContext.getApplicationContext());
		// With no stored token an empty string is sent.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		myWeiboShareAPI.sendRequest(myActivty, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				// A completed authorization is parsed and saved, so the next share reads it back
				// through readAccessToken.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(myContext.getApplicationContext(), newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = myPdShareInfo.getText();

		return textObject;
	}

	private void wx_music_share(int scene) {
		// Music, video, webpage and image shares all need a local file at getImagePath for the
		// thumbnail. If it is missing, a toast shows the path, nothing is sent and no callback
		// fires; if it is not an image, the share fails.
		String path = myPdShareInfo.getImagePath();
		File file = new File(myPdShareInfo.getImagePath());
		if (!file.exists()) {
			String tip = "图片文件不存在！ path = " + myPdShareInfo.getImagePath();
			Toast.makeText(myContext, tip, Toast.LENGTH_LONG).show();
		} else {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = myPdShareInfo.getUrl();

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = myPdShareInfo.getTitle();
			msg.description = myPdShareInfo.getText();

			// decodeFile returns null when the file is not a decodable image, which is reported as
			// error 2 before any request is built.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				mPdShareCallback.onError(2, "分享失败");
				return;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// The thumbnail bytes are taken before the bitmaps are recycled, since a recycled
			// bitmap can no longer be read.
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			bmp.recycle();
			thumbBmp.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			// Only scenes 1 and 2 are mapped to a WeChat scene.
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			// sendReq returning false is reported to the callback as error 2.
			if (!api.sendReq(req)) {
				mPdShareCallback.onError(2, "分享失败");
				req.checkArgs();
				req.toBundle(new Bundle());
			}
		}

	}

	/**
	 * Sends the file itself by path as a WXImageObject, plus the same 80 by 80 thumbnail built
	 * from it.
	 */
	private void wx_image_share(int scene) {
		String path = myPdShareInfo.getImagePath();
		File file = new File(myPdShareInfo.getImagePath());
		if (!file.exists()) {
			String tip = "图片文件不存在！ path = " + myPdShareInfo.getImagePath();
			Toast.makeText(myContext, tip, Toast.LENGTH_LONG).show();
		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(path);

			WXMediaMessage msg = new WXMediaMessage();
			msg.title = myPdShareInfo.getTitle();
			msg.description = myPdShareInfo.getText();
			msg.mediaObject = imgObj;

			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				mPdShareCallback.onError(2, "分享失败");
				return;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			msg.mediaObject.checkArgs();
			msg.mediaObject.serialize(new Bundle());

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			if (!api.sendReq(req)) {
				mPdShareCallback.onError(2, "分享失败");
				req.checkArgs();
				req.toBundle(new Bundle());
			}
		}
	}

	/**
	 * Prefixes the current millisecond time with the type, so buildTransaction("img") at time
	 * 12345 gives "img12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Needs no file: the text goes into both the WXTextObject and the message description, and
	 * only a failed sendReq reaches the callback.
	 */
	private void wx_text_share(int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = myPdShareInfo.getText();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = myPdShareInfo.getText();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;

		if (scene == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (scene == 2) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		if (!api.sendReq(req)) {
			mPdShareCallback.onError(2, "分享失败");
		}
	}

	/**
	 * Shares getUrl as the video link, with the thumbnail taken from getImagePath.
	 */
	private void wx_video_share(int scene) {
		String path = myPdShareInfo.getImagePath();
		File file = new File(myPdShareInfo.getImagePath());
		if (!file.exists()) {
			String tip = "图片文件不存在！ path = " + myPdShareInfo.getImagePath();
			Toast.makeText(myContext, tip, Toast.LENGTH_LONG).show();
		} else {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = myPdShareInfo.getUrl();

			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = myPdShareInfo.getTitle();
			msg.description = myPdShareInfo.getText();

			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				mPdShareCallback.onError(2, "分享失败");
				return;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			bmp.recycle();
			thumbBmp.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			if (!api.sendReq(req)) {
				mPdShareCallback.onError(2, "分享失败");
				req.checkArgs();
				req.toBundle(new Bundle());
			}
		}
	}

	/**
	 * Shares getUrl as a web page link; the thumbnail again comes from getImagePath, so a web
	 * share without that local image sends nothing.
	 */
	private void wx_webpage_share(int scene) {
		String path = myPdShareInfo.getImagePath();
		File file = new File(myPdShareInfo.getImagePath());
		if (!file.exists()) {
			String tip = "图片文件不存在！ path = " + myPdShareInfo.getImagePath();
			Toast.makeText(myContext, tip, Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = myPdShareInfo.getUrl();

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = myPdShareInfo.getTitle();
			msg.description = myPdShareInfo.getText();

			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				mPdShareCallback.onError(2, "分享失败");
				return;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			msg.mediaObject.checkArgs();
			msg.mediaObject.serialize(new Bundle());

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			if (!api.sendReq(req)) {
				mPdShareCallback.onError(2, "分享失败");
				req.checkArgs();
				req.toBundle(new Bundle());
			}
		}
	}

	/**
	 * Hands the callback to WeiboShareActivity through its static setter.
	 */
	private void setSinaWeiboCallback(PDShareCallback p) {
		WeiboShareActivity.setMypdShareCallback(p);
	}

	private void setWXCallback(PDShareCallback p) {
		// The entry activity is looked up by name under the app's own package, so package a.b
		// gives a.b.wxapi.WXEntryActivity; if it or its static
		// setMypdShareCallback(PDShareCallback) is missing, invokeStaticMethod prints the error
		// and doshare goes on.
		invokeStaticMethod(myContext.getPackageName() + ".wxapi.WXEntryActivity", "setMypdShareCallback", new Object[] { p }, PDShareCallback.class);
	}

	/**
	 * Calls a static method found by exact parameter types, passing null as the receiver; any of
	 * the four caught reflection exceptions is printed and null is returned, as it also is for a
	 * void method.
	 */
	public static Object invokeStaticMethod(String className, String methodName,
			Object[] parameters, Class<?>... parameterTypes) {
		Object ret = null;
		try {
			java.lang.reflect.Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
			ret = method.invoke(null, parameters);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Used by ShareCancelListener; returns whatever callback doshare stored last.
	 */
	public PDShareCallback getPdShareCallback() {
		return mPdShareCallback;
	}

	/**
	 * Both accessors serve the chooser listeners and return null until doallshare has run.
	 */
	Dialog getDialog() {
		return shareDialog;
	}

	List<ShareItem> getItems() {
		return shareItems;
	}

	void shareBySina() {
		dosina();
	}

	void shareByWechat() {
		dowechat();
	}

	void shareByMoments() {
		dowechatmoments();
	}

	/**
	 * The callback is stored and passed to both platform activities before the share info is set
	 * and the platform chosen; doshare does not set myContext, which initshare supplies.
	 */
	public void doshare(Activity activity, PDShareInfo pdshare, PDShareCallback pdShareCallback) {
		this.myActivty = activity;
		mPdShareCallback = pdShareCallback;
		this.setWXCallback(pdShareCallback);
		this.setSinaWeiboCallback(pdShareCallback);
		PDShare.myPdShareInfo = pdshare;
		switch (pdshare.getSharePlatform()) {
		case PDShare.ST_ALL_PLATFORM:
			this.doallshare();
			break;
		case PDShare.ST_WECHAT_PLATFORM:
			this.dowechat();
			break;
		case PDShare.ST_WECHATMOMENTS_PLATFORM:
			this.dowechatmoments();
			break;
		case PDShare.ST_SINA_WEIBO_PLATFORM:
			this.dosina();
			break;

		}

	}

	/**
	 * Must run before doshare. An empty WeChat key logs an error and skips all setup, Weibo
	 * included; an empty Weibo key skips only the Weibo API.
	 */
	public void initshare(Context context) {
		this.myContext = context;
		if (PDManager.getInstance().getPdInfo().getWxKey().isEmpty()) {
			PDLog.e("share must behind init pdinfo, check for WxKey");
		} else {
			Wxkey = PDManager.getInstance().getPdInfo().getWxKey();
			api = WXAPIFactory.createWXAPI(context, Wxkey);
			api.registerApp(Wxkey);

			if (PDManager.getInstance().getPdInfo().getSinaWeiboKey().isEmpty()) {
				PDLog.e("share must behind init pdinfo, check for weibokey");
			} else {
				SinaWeibokey = PDManager.getInstance().getPdInfo().getSinaWeiboKey();
				myWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.myContext, SinaWeibokey);
				myWeiboShareAPI.registerApp();
				myWeiboShareAPI.isWeiboAppSupportAPI();
			}
		}

	}

}
