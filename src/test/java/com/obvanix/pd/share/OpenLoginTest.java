/*
 * Logs in with WeChat and QQ from the login dialog, then checks the game's login result against
 * the account saved in AccountDatabase. start can make StandInServer answer the profile hosts. It
 * also sets a device id, opens the game and the login screen the game starts, and idles the
 * looper. weChatAnswers and qqAnswers each tap their button and feed back an approving answer:
 * WeChat's goes through WeChatApp, and QQ's comes back as an activity result to the login screen.
 * Without the profile hosts, without a network or without the QQ app, the result is "login
 * FAILED".
 */
package com.obvanix.pd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.util.ResourceHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat and QQ login from the login screen's buttons: the open login on the stand-in server, then
 * the profile from api.weixin.qq.com or graph.qq.com, which the build points at the stand-in's
 * HTTPS listener on this machine (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLoginTest {

	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;
	private PDSDKMainActivity screen;

	/** The game starts and opens the login screen; the profile hosts answer only when asked. */
	private void start(boolean profileHosts) throws Exception {
		if (profileHosts) {
			standIn.answerProfileHosts();
		}
		// The device id is set before the game starts, so the login requests can include it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		screen = Robolectric.buildActivity(PDSDKMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String id) {
		// The login dialog is the PDSDKMainFragment; its buttons are found by resource name in its
		// view, and idling afterwards runs the click's posted work.
		DialogFragment main = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment");
		main.getView().findViewById(ResourceHelper.getId(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String loginResult() throws InterruptedException {
		// Returns the first result that starts with "login"; waitFor keeps waiting while the
		// supplier gives null.
		return StandInServer.waitFor("a login result",
				() -> game.results.stream().filter(r -> r.startsWith("login")).findFirst().orElse(null));
	}

	private void weChatAnswers() throws Exception {
		WeChatApp.install();
		click("pd_sdk_dialog_login_wx");
		// An approving auth answer with a code and the state wechat_pd_auth, delivered to the
		// request that tapping the button sent.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "021AbCdEfGh";
		resp.state = "wechat_pd_auth";
		WeChatApp.answer(WeChatApp.request(), resp);
	}

	private void qqAnswers() {
		// Registering QQ's auth activity makes the QQ app appear installed, so tapping the button
		// starts that activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_AUTH_ACTIVITY));
		click("pd_sdk_dialog_login_qq");
		// The auth activity's result carries a key_response JSON with ret 0, an openid, an access
		// token and an expiry.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
				"key_response", "{\"ret\":0,\"openid\":\"A1B2C3D4E5F6\",\"access_token\":\"QQ7788\",\"expires_in\":\"7776000\"}"));
	}

	private static String savedAccount() {
		// Formats the most recent saved record like the game's login line, followed by the
		// record's login name and account type.
		AccountRecord r = AccountDatabase.getInstance().getAccountDao().queryRecent(1).get(0);
		return "login SUCCESS token=" + r.getToken() + " oid=" + r.getUserId() + " " + r.getLoginName() + " "
				+ r.getAccountType();
	}

	@Test
	public void weChatLogin() throws Exception {
		start(true);
		weChatAnswers();
		String result = loginResult();
		// The game's line lacks the login name and account type, so these are appended before
		// comparing, for example " wechat_user10001 wx_acc_type".
		assertEquals(savedAccount(), result + " wechat_user10001 wx_acc_type");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void qqLogin() throws Exception {
		start(true);
		qqAnswers();
		String result = loginResult();
		assertEquals(savedAccount(), result + " qq_user10001 qq_acc_type");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void weChatProfileUnreachableFailsTheLogin() throws Exception {
		start(false);
		weChatAnswers();
		assertEquals("login FAILED", loginResult());
	}

	@Test
	public void qqProfileUnreachableFailsTheLogin() throws Exception {
		start(false);
		qqAnswers();
		assertEquals("login FAILED", loginResult());
	}

	@Test
	public void qqLoginOfflineFails() throws Exception {
		start(false);
		// Removing the active network before tapping QQ must end in a failed login that closes the
		// screen.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		qqAnswers();
		assertEquals("login FAILED", loginResult());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void qqLoginWithoutTheQqAppFails() throws Exception {
		start(false);
		// With no QQ activity registered, tapping QQ fails without any auth answer being needed.
		click("pd_sdk_dialog_login_qq");
		assertEquals("login FAILED", loginResult());
		assertTrue(screen.isFinishing());
	}
}
