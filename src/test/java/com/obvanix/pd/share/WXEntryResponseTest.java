/*
 * Drives each channel's WXEntryActivity with WeChat share and login responses and records what
 * reaches the SDK's callbacks in one shared list. setUp inits PDManager with a listener that
 * appends "login <state_code> <token>" to that list. Each test clears the list and then starts
 * entry activities through respond, which builds the activity from WeChatApp's response intent and
 * drains the main looper so posted callbacks run before the asserts. The share test puts a
 * recording PDShareCallback on each entry class first, and the login test opens the login screen
 * first so its closing can be checked.
 */
package com.obvanix.pd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What each WXEntryActivity makes of each WeChat response code: share results go to the share
 * callback (0 complete, -2 cancel, -4 denied, others nothing); a refused or cancelled login is
 * reported to the game as a failed login and closes the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryResponseTest {

	/**
	 * Channels whose entry is expected to handle share responses only; the login test checks that
	 * a login response to these reports nothing.
	 */
	private static final String[] SHARE_ONLY = { "fengshen.am", "fengshen.baidu", "fengshen.coolpad", "fengshen.huawei",
			"fengshen.lenovo", "fengshen.leshi", "fengshen.mi", "fengshen.mz", "fs.nearme.gamecenter", "fszhs.qihu",
			"fszhs.samsung", "fszhs.vivo" };
	/**
	 * Channels whose entry also handles login; the share test runs these after SHARE_ONLY, and the
	 * login test runs only these.
	 */
	private static final String[] WITH_LOGIN = { "fengshen", "fengshen.yueshang", "hxsy", "qqh", "yjqy", "yjqy.yueshang" };

	/**
	 * Filled in arrival order by both the init listener and the share callback; asserts compare
	 * whole lists, so a stray or repeated callback fails the test.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		PDInfo info = new PDInfo();
		info.setAppKey("demo_app_key");
		info.setWxKey("wx0000000000000001");
		// A payload that is not JSON with an int state_code throws AssertionError, so a malformed
		// report fails the test instead of being dropped; optString gives an empty token when none
		// is sent, hence the trailing space in "login 103 ".
		PDManager.getInstance().init(RuntimeEnvironment.getApplication(), info, json -> {
			try {
				JSONObject o = new JSONObject(json);
				results.add("login " + o.getInt("state_code") + " " + o.optString("token"));
			} catch (Exception e) {
				throw new AssertionError(json, e);
			}
		});
		results.clear(); // the init result
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> entry(String channel) throws Exception {
		// Each channel keeps its entry in its own package, e.g. "fszhs.vivo" gives
		// com.obvanix.fszhs.vivo.wxapi.WXEntryActivity; Class.forName throws if a channel has no
		// such class, which fails the test.
		return (Class<? extends Activity>) Class.forName("com.obvanix." + channel + ".wxapi.WXEntryActivity");
	}

	private void respond(Class<? extends Activity> entry, BaseResp resp) {
		// Only create is run, so the entry must handle the response there; idling the main looper
		// then lets anything it posted run before the caller asserts.
		Robolectric.buildActivity(entry, WeChatApp.response(entry, resp)).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BaseResp share(int code) {
		// Only errCode is set; the Resp subclass is what separates a share response from an auth
		// one.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = code;
		return resp;
	}

	private static BaseResp auth(int code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = code;
		return resp;
	}

	@Test
	public void shareCodesReachTheShareCallback() throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(SHARE_ONLY));
		all.addAll(Arrays.asList(WITH_LOGIN));
		for (String channel : all) {
			results.clear();
			// The callback is set through a static setter on each entry class, called by class
			// name with its parameter type given, because every channel's entry is a different
			// class.
			PDShare.invokeStaticMethod(entry(channel).getName(), "setMypdShareCallback", new Object[] { new PDShareCallback() {
				public void onComplete(int code, String msg) {
					results.add("complete " + code);
				}

				public void onCancel(int code, String msg) {
					results.add("cancel " + code);
				}

				public void onError(int code, String msg) {
					results.add("error " + code);
				}
			} }, PDShareCallback.class);
			// The recorded codes are the callback's own (0, 2, 1), not the WeChat errCodes, so the
			// expected list holds only if the four responses are sent in this order.
			for (int code : new int[] { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
					BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM }) {
				respond(entry(channel), share(code));
			}
			// denied and any other failure (ERR_COMM here) are both errors
			assertEquals(channel, Arrays.asList("complete 0", "cancel 2", "error 1", "error 1"), results);
		}
	}

	@Test
	public void refusedLoginIsReportedAndClosesTheLoginScreen() throws Exception {
		for (String channel : WITH_LOGIN) {
			results.clear();
			// The login screen is built before the responses so that isFinishing can show the
			// entry closed it.
			PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class,
					new Intent().putExtra("content", 0)).create().get();
			respond(entry(channel), auth(BaseResp.ErrCode.ERR_USER_CANCEL));
			respond(entry(channel), auth(BaseResp.ErrCode.ERR_AUTH_DENIED));
			// A cancel reports state 103 with token "errorToken" and a denial reports 103 with no
			// token, so the two differ only in the token.
			assertEquals(channel, Arrays.asList("login 103 errorToken", "login 103 "), results);
			assertTrue(channel, screen.isFinishing());
		}
		// Clearing here means any login report from a share-only entry shows up as a non-empty
		// list.
		results.clear();
		for (String channel : SHARE_ONLY) {
			respond(entry(channel), auth(BaseResp.ErrCode.ERR_USER_CANCEL));
		}
		assertEquals(new ArrayList<String>(), results);
	}
}
