/*
 * Exercises PDFloatWindowsManger's float ball over the example game: showing and hiding it,
 * tapping it to open PDFloatWebActivity's page, the pop bubble, and the red point driven by
 * instant messages. Setup clears the manager's static controller and activity fields through
 * reflection. It then registers a guest through StandInServer, signs in as that guest and starts a
 * role whose game uid is the guest's user id. overGame searches every window Robolectric's window
 * manager holds, because the ball and bubble are added as windows of their own. Tests that need
 * the bubble or red point call initFloatWindow before showing the ball.
 */
package com.obvanix.pd.UI.FloatWindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.util.ResourceHelper;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * The float ball through PDFloatWindowsManger over the example game, signed in to a guest account of
 * the stand-in server and with a role started (the game's uid is the account's user id).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;
	/**
	 * The guest's credentials from the register call; the page URL must carry both.
	 */
	private String userid, token;

	@Before
	public void signInAndStartRole() throws Exception {
		// one controller per process: start each test without the last one's
		for (String name : new String[] { "myPDFloatWindows", "mActivity" }) {
			// Private static fields, nulled through reflection so a controller or activity left by
			// an earlier test is not reused.
			Field f = PDFloatWindowsManger.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Registering by device returns JSON with userid and token fields, used for the login and
		// the role below.
		JSONObject guest = standIn.post("/account/register/device", "device=dev-1&appkey=demo_app_key");
		userid = guest.getString("userid");
		token = guest.getString("token");
		StandInServer.loginAs(token, userid);
		game.service.gameStarted("r1", userid, "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
	}

	/** The view named id in the windows added over the game, or null. */
	private View overGame(String id) {
		WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Each view the WindowManager holds is the root of one added window; the first match found
		// in any of them is returned.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View v = window.findViewById(ResourceHelper.getId(id));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void ballShownOverGameTapOpensItsPageWhoseBridgeReportsFaqAndCloses() {
		// The list collects the state codes reported after this point.
		List<Integer> codes = StandInServer.stateCodes();
		PDFloatWindowsManger.showFloatWindow(game);
		((View) overGame("pd_float_ball_point").getParent()).performClick();
		Intent tapped = shadowOf(game).getNextStartedActivity();
		assertEquals(PDFloatWebActivity.class.getName(), tapped.getComponent().getClassName());
		PDFloatWebActivity page = Robolectric.buildActivity(PDFloatWebActivity.class, tapped).setup().get();
		ViewGroup frame = (ViewGroup) page.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
		// The page's WebView is taken to be the frame's last child.
		WebView web = (WebView) frame.getChildAt(frame.getChildCount() - 1);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(PDHttpEndpoints.getUserCenter() + "/profile_ball.obvanix?action=index&userid="
				+ userid + "&"));
		assertTrue(url, url.contains("&token=" + token + "&") && url.contains("&roleid=r1&"));

		PDFloatWebActivity.JSNotify bridge = (PDFloatWebActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd");
		// openim must report exactly one state code, and that code must be above 110.
		bridge.openim();
		assertEquals(1, codes.size());
		assertTrue(codes.get(0) > 110);
		bridge.exit();
		assertTrue(page.isFinishing());

		// Hiding removes both the ball and its hide image from the windows over the game.
		PDFloatWindowsManger.hideFloatWindow(game);
		assertNull(overGame("pd_float_ball_point"));
		assertNull(overGame("pd_hide_imageView"));
	}

	@Test
	public void pageOpensBeforeTheGameGivesItsRoleNames() {
		// A fresh PDGanmeInfo has no server or game names, so the URL carries them empty, and the
		// page still opens.
		PDManager.getInstance().setPdGameInfo(new PDGanmeInfo()); // as PDManager.init leaves it
		PDFloatWindowsManger.showFloatWindow(game);
		((View) overGame("pd_float_ball_point").getParent()).performClick();
		PDFloatWebActivity page = Robolectric.buildActivity(PDFloatWebActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		ViewGroup frame = (ViewGroup) page.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
		String url = shadowOf((WebView) frame.getChildAt(frame.getChildCount() - 1)).getLastLoadedUrl();
		// String.valueOf keeps the failure message readable if no URL was loaded.
		assertTrue(String.valueOf(url), url != null && url.contains("&servername=&gamename=&"));
	}

	@Test
	public void popCheckShowsServerMessageInBubble() throws Exception {
		// Queues a forced pop message on the server, which CheckPopWinows then fetches.
		standIn.server.addPopMessage("礼包已到", true);
		PDFloatWindowsManger.initFloatWindow(game);
		PDFloatWindowsManger.CheckPopWinows();
		// The bubble only appears once the fetch completes, so the test polls until the text's
		// parent is visible.
		StandInServer.waitUntil("bubble", () -> {
			View text = overGame("pop_textView");
			return text != null && ((View) text.getParent()).getVisibility() == View.VISIBLE;
		});
		assertEquals("礼包已到", ((TextView) overGame("pop_textView")).getText().toString());
		// a forced message shows the ball too
		assertNotNull(overGame("pd_float_ball_point"));
	}

	@Test
	public void bubbleNotForcedWaitsForTheBall() {
		PDFloatWindowsManger.initFloatWindow(game);
		// A bubble that is not forced, sent while no ball is shown, does not bring up the ball.
		PDFloatWindowsManger.callPopWinows("绑定手机", false);
		assertNull(overGame("pd_float_ball_point"));
		PDFloatWindowsManger.showFloatWindow(game);
		// Once the ball is shown, the same call makes the bubble visible.
		PDFloatWindowsManger.callPopWinows("绑定手机", false);
		assertEquals(View.VISIBLE, ((View) overGame("pop_textView").getParent()).getVisibility());
	}

	/**
	 * Builds a message holding one text element and delivers it through TIMManager as a newly
	 * received message.
	 */
	private static void imMessage(String text) {
		TIMMessage message = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		message.addElement(elem);
		TIMManager.getInstance().deliverNewMessages(Collections.singletonList(message));
	}

	@Test
	public void newImMessageShowsRedPointSystemMessageDoesNotAndHideTipsPointHidesIt() {
		// init first, then show: the red point needs the activity that init was given
		PDFloatWindowsManger.initFloatWindow(game);
		PDFloatWindowsManger.showFloatWindow(game);
		// A message starting with this system prefix must leave the red point hidden.
		imMessage("#SYSTEM?:# welcome");
		assertEquals(View.GONE, overGame("pd_float_ball_point").getVisibility());
		imMessage("客服回复了你");
		assertEquals(View.VISIBLE, overGame("pd_float_ball_point").getVisibility());

		// hideTipsPoint hides the red point again after a real message has shown it.
		PDFloatWindowsManger.hideTipsPoint();
		assertEquals(View.GONE, overGame("pd_float_ball_point").getVisibility());
	}
}
