package com.obvanix.sdk.channel.platform.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.tencent.qcloud.utils.IMCallbackHandle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The customer-service and survey pages as the game opens them through PdPlatformService, signed
 * in to a guest account of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceActivityTest {

	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;
	private String userid, token;

	@Before
	public void signInAndStartRole() throws Exception {
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Discarding it is needed so opened later sees the page's intent instead of the login
		// screen.
		shadowOf(game).getNextStartedActivity(); // the login screen of the game's start
		JSONObject guest = standIn.post("/account/register/device", "device=dev-1&appkey=demo_app_key");
		userid = guest.getString("userid");
		token = guest.getString("token");
		StandInServer.loginAs(token, userid);
		// Role id r1 and role name Hero are what the FAQ URL check expects as roleid and gamename.
		game.service.gameStarted("r1", "g1", "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
	}

	private <T extends Activity> T opened(Class<T> type) {
		// getNextStartedActivity consumes the intent, so each call sees the next start; a
		// different target class fails the assert.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static WebView page(Activity screen) {
		ViewGroup frame = (ViewGroup) screen.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
		// Takes the WebView to be the frame's last child; any other view added after it would make
		// the cast fail.
		return (WebView) frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Whether a PDSDK log line starts with prefix (the IM sign-in is only seen in the log). */
	private static boolean logged(String prefix) {
		// Scans every PDSDK line logged so far, so a match may come from any earlier point of the
		// test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDSDK")) {
			if (item.msg.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void faqPageCarriesRoleAndTokenTellsImWhenLoadedAndOpenimSignsInToIm() throws Exception {
		game.service.callCustomerServiceWeb(game);
		CustomServiceActivity screen = opened(CustomServiceActivity.class);
		WebView web = page(screen);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is checked in pieces: a fixed prefix up to userid, then token, roleid and
		// gamename each bounded by '&', so a longer value with the same start does not match.
		assertTrue(url, url.startsWith(UrlParser.getInstance().getCustomerServiceWebUrl()
				+ "/passport/profile_ball.example?action=faq&userid=" + userid + "&"));
		assertTrue(url, url.contains("&token=" + token + "&") && url.contains("&roleid=r1&")
				&& url.contains("&gamename=Hero&"));

		// The count is read before two full-progress events and compared after, so the test passes
		// only if both together start IM exactly once.
		int starts = IMCallbackHandle.getStartCount();
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(starts + 1, IMCallbackHandle.getStartCount());

		((CustomServiceActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd")).openim();
		// The sign-in finishes off the test thread, so the log is polled through waitUntil instead
		// of checked at once.
		StandInServer.waitUntil("IM sign-in", () -> logged("IM登录成功"));
	}

	@Test
	public void customerServiceWithStaleTokenIsRefused() throws Exception {
		// Logging in again with a token the server does not know makes the customer-service
		// sign-in be refused; the refusal line is awaited and the success line must then be
		// absent.
		StandInServer.loginAs("stale", userid);
		game.service.callCustomerService(game);
		StandInServer.waitUntil("refusal", () -> logged("客服登录失败"));
		assertFalse(logged("IM登录成功"));
	}

	@Test
	public void surveyOpensByNameWithTheAccount() {
		game.service.WebInvestigation();
		QuestionActivity screen = opened(QuestionActivity.class);
		WebView web = page(screen);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(UrlParser.getInstance().getCustomerServiceWebUrl()
				+ "/passport/survey.example?userid=" + userid + "&token=" + token));
		((QuestionActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd")).exit();
		assertTrue(screen.isFinishing());
	}
}
