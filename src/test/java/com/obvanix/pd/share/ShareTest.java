/*
 * Calls the game's doShare with JSON, follows the share to WeChat, Weibo or the platform chooser,
 * and checks the share line the game records. startGame drains the login-screen intent and writes
 * a 120x90 PNG into the files directory for the share types that carry an image. WeChat requests
 * are read with WeChatApp.request after WeChatApp.install, and answers are fed back with
 * WeChatApp.answer. Weibo needs an activity and an intent filter registered in the package manager
 * before sharing. Failures are checked through toasts and the last game result, and a share that
 * sends nothing shows up as a null request.
 */
package com.obvanix.pd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The game's doShare: each share reaches WeChat (the served open SDK) or the Weibo stand-in, and
 * their answer reaches the game as its share result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;
	private String image;

	@Before
	public void startGame() throws Exception {
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		shadowOf(game).getNextStartedActivity(); // the login screen the game opens at start
		// A real PNG, so the image, music and video shares have a readable file.
		File file = new File(game.getFilesDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		image = file.getPath();
	}

	/**
	 * Builds the doShare JSON with a fixed title and URL, then idles so the share's posted work
	 * runs.
	 */
	private void share(int platform, int type, String text, String imagePath) throws Exception {
		game.service.doShare(new JSONObject().put("sharePlatform", platform).put("shareType", type).put("text", text)
				.put("title", "A title").put("url", "https://example.com/game").put("imagePath", imagePath).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Renders the request as its scene number and the sent object's class name with everything up
	 * to the last dot removed, for example "0 WXTextObject" for a chat text share.
	 */
	private static String sent(Intent request) {
		return request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1) + " "
				+ request.getStringExtra("_wxobject_identifier_").replaceAll(".*\\.", "");
	}

	private static BaseResp answer(int code) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = code;
		return resp;
	}

	private String lastResult() {
		return game.results.get(game.results.size() - 1);
	}

	@Test
	public void textToWeChatChat() throws Exception {
		WeChatApp.install();
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		Intent request = WeChatApp.request();
		// A text share to chat is sent with scene 0 and a WXTextObject.
		assertEquals("0 WXTextObject", sent(request));
		WeChatApp.answer(request, answer(BaseResp.ErrCode.ERR_OK));
		assertEquals("share SUCCESS 分享成功", lastResult());
	}

	@Test
	public void webPageToWeChatMoments() throws Exception {
		WeChatApp.install();
		share(PDShare.ST_WECHATMOMENTS_PLATFORM, PDShare.PDshareType.WEBURL_SHARE, "Come and play", image);
		Intent request = WeChatApp.request();
		// Moments uses scene 1, and the web page URL travels as its own extra.
		assertEquals("1 WXWebpageObject", sent(request));
		assertEquals("https://example.com/game", request.getStringExtra("_wxwebpageobject_webpageUrl"));
		WeChatApp.answer(request, answer(BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("share CANCEL 分享取消", lastResult());
	}

	@Test
	public void textToWeibo() throws Exception {
		// A Weibo composer activity that handles the share action in the default category must be
		// registered, or the share cannot be resolved.
		ComponentName weibo = new ComponentName(WeiboShareSDK.WEIBO_PACKAGE, "com.sina.weibo.ComposerActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weibo);
		IntentFilter filter = new IntentFilter(WeiboShareSDK.ACTION_SHARE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weibo, filter);
		share(PDShare.ST_SINA_WEIBO_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		// The game first opens WeiboShareActivity, and that activity then starts the Weibo request
		// read next.
		Intent screen = shadowOf(game).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<WeiboShareActivity> weiboScreen = Robolectric.buildActivity(WeiboShareActivity.class, screen).create();
		Intent request = shadowOf(game).getNextStartedActivity();
		assertEquals("Come and play", request.getStringExtra("weibo_text"));
		// The answer returns through newIntent to the same WeiboShareActivity, carrying the
		// request's transaction id back with it.
		weiboScreen.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_RESP_ERRCODE, WBConstants.ErrorCode.ERR_OK)
				.putExtra("weibo_transaction", request.getStringExtra("weibo_transaction")));
		assertEquals("share SUCCESS 分享成功", lastResult());
	}

	/** What PDShare sends to WeChat chat for the other share types; image types need the image file. */
	@Test
	public void otherShareTypesToWeChat() throws Exception {
		WeChatApp.install();
		// The expected lines are in the same order as types: photo, music and video, all sent to
		// chat with scene 0.
		List<String> sent = Arrays.asList("0 WXImageObject", "0 WXMusicObject", "0 WXVideoObject");
		int[] types = { PDShare.PDshareType.PHOTO_SHARE, PDShare.PDshareType.MUSIC_SHARE, PDShare.PDshareType.VIDEO_SHARE };
		for (int i = 0; i < types.length; i++) {
			share(PDShare.ST_WECHAT_PLATFORM, types[i], "Come and play", image);
			assertEquals(sent.get(i), sent(WeChatApp.request()));
		}
		// These three types send nothing to WeChat.
		for (int type : new int[] { PDShare.PDshareType.AUTO_SHARE, PDShare.PDshareType.APP_SHARE, PDShare.PDshareType.FILE_SHARE }) {
			share(PDShare.ST_WECHAT_PLATFORM, type, "Come and play", image);
			assertNull(WeChatApp.request());
		}
		// A path with no file behind it sends nothing and shows a toast naming that path.
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.PHOTO_SHARE, "Come and play", image + ".gone");
		assertNull(WeChatApp.request());
		assertEquals("图片文件不存在！ path = " + image + ".gone", ShadowToast.getTextOfLatestToast());
		// None of these shares produced a share result; init's is still the only entry.
		assertEquals(Arrays.asList("init SUCCESS"), game.results);
	}

	/** All platforms: the chooser's item picks the platform; cancelling it reports cancel. */
	@Test
	public void chooserPicksThePlatformOrCancels() throws Exception {
		WeChatApp.install();
		share(PDShare.ST_ALL_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser's ListView is the first child of the dialog's content view.
		ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, list.getCount());
		// Picking item 1 shares to WeChat Moments, so the request goes out with scene 1 and the
		// dialog closes.
		shadowOf(list).performItemClick(1);
		assertEquals("1 WXTextObject", sent(WeChatApp.request()));
		assertFalse(chooser.isShowing());
		share(PDShare.ST_ALL_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		// Cancelling the chooser reports CANCEL to the game.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("share CANCEL 分享取消", lastResult());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is not an image decodes to no bitmap
	public void failuresReachTheGame() throws Exception {
		// Without WeChat installed, no request is sent and only a toast is shown.
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		assertNull(WeChatApp.request());
		assertEquals("请安装微信客户端,再尝试分享", ShadowToast.getTextOfLatestToast());
		WeChatApp.install();
		// Empty text with WeChat installed reports a share failure.
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "", "");
		assertEquals("share FAILED 分享失败", lastResult());
		// Input that is not JSON reports its own failure text.
		game.service.doShare("not a share");
		assertEquals("share FAILED 分享内容错误", lastResult());
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.TEXT_SHARE, "Come and play", "");
		// A denied answer from WeChat reports a third failure text.
		WeChatApp.answer(WeChatApp.request(), answer(BaseResp.ErrCode.ERR_AUTH_DENIED));
		assertEquals("share FAILED 分享拒绝", lastResult());
		File notAnImage = new File(game.getFilesDir(), "share.txt");
		try (FileOutputStream out = new FileOutputStream(notAnImage)) {
			out.write("not an image".getBytes("UTF-8"));
		}
		// A file that decodes to no bitmap fails the photo share.
		share(PDShare.ST_WECHAT_PLATFORM, PDShare.PDshareType.PHOTO_SHARE, "Come and play", notAnImage.getPath());
		assertEquals("share FAILED 分享失败", lastResult());
	}
}
