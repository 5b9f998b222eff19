package com.obvanix.pd.UI.FloatWindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.stubs.server.AccountServer;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The float ball through PDFloatWindowsManger over the example game, signed in to a guest account of
 * the stand-in server and with a role started (the game's uid is the account's user id).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private static final String[] URL_PARAMS = { "debug_account_url", "debug_center_url", "debug_billing_url",
			"debug_customer_url", "debug_customer_web_url" };

	private AccountServer server;
	private ExampleGameActivity game;
	private String userid, token;

	@Before
	public void signInAndStartRole() throws Exception {
		// one controller per process: start each test without the last one's
		for (String name : new String[] { "myPDFloatWindows", "mActivity" }) {
			Field f = PDFloatWindowsManger.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		server = AccountServer.start(0);
		for (String key : URL_PARAMS) {
			System.setProperty(key, "http://127.0.0.1:" + server.getPort());
		}
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		JSONObject guest = post("/account/register/device", "device=dev-1&appkey=demo_app_key").getJSONObject("data");
		userid = guest.getString("userid");
		token = guest.getString("token");
		android.os.Bundle login = new android.os.Bundle();
		login.putString("token", token);
		login.putString("userid", userid);
		PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
		game.service.gameStarted("r1", userid, "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
	}

	@After
	public void stopServer() {
		for (String key : URL_PARAMS) {
			System.clearProperty(key);
		}
		server.stop();
	}

	private JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The view named id in the windows added over the game, or null. */
	private View overGame(String id) {
		WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View v = window.findViewById(ResourceHelper.getId(id));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void ballShownOverGameTapOpensPageAndHideRemovesIt() {
		PDFloatWindowsManger.showFloatWindow(game);
		View ball = (View) overGame("pd_float_ball_point").getParent();
		ball.performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(PDFloatWebActivity.class.getName(), page.getComponent().getClassName());

		PDFloatWindowsManger.hideFloatWindow(game);
		assertNull(overGame("pd_float_ball_point"));
	}

	@Test
	public void floatPageShowsAccountAndItsBridgeReportsFaqAndCloses() {
		final List<Integer> codes = new ArrayList<Integer>();
		PDReflectResult.setHandleCallback(result -> {
			try {
				codes.add(new JSONObject(result).getInt("state_code"));
			} catch (Exception e) {
				throw new AssertionError(result, e);
			}
		});
		PDFloatWebActivity page = Robolectric.buildActivity(PDFloatWebActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) page.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
		WebView web = (WebView) frame.getChildAt(frame.getChildCount() - 1);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(PDHttpEndpoints.getUserCenter() + "/profile_ball.obvanix?action=index&userid="
				+ userid + "&"));
		assertTrue(url, url.contains("&token=" + token + "&") && url.contains("&roleid=r1&"));

		PDFloatWebActivity.JSNotify bridge = (PDFloatWebActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd");
		bridge.openim();
		assertEquals(1, codes.size());
		assertTrue(codes.get(0) > 110);
		bridge.exit();
		assertTrue(page.isFinishing());
	}

	@Test
	public void popCheckShowsServerMessageInBubble() throws Exception {
		server.addPopMessage("礼包已到", true);
		PDFloatWindowsManger.initFloatWindow(game);
		PDFloatWindowsManger.CheckPopWinows();
		waitUntil("bubble", () -> {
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
		PDFloatWindowsManger.callPopWinows("绑定手机", false);
		assertNull(overGame("pd_float_ball_point"));
		PDFloatWindowsManger.showFloatWindow(game);
		PDFloatWindowsManger.callPopWinows("绑定手机", false);
		assertEquals(View.VISIBLE, ((View) overGame("pop_textView").getParent()).getVisibility());
	}

	@Test
	public void newImMessageShowsRedPointAndHideTipsPointHidesIt() {
		// init first, then show: the red point needs the activity that init was given
		PDFloatWindowsManger.initFloatWindow(game);
		PDFloatWindowsManger.showFloatWindow(game);
		TIMMessage message = new TIMMessage();
		TIMTextElem text = new TIMTextElem();
		text.setText("客服回复了你");
		message.addElement(text);
		TIMManager.getInstance().deliverNewMessages(Collections.singletonList(message));
		assertEquals(View.VISIBLE, overGame("pd_float_ball_point").getVisibility());

		PDFloatWindowsManger.hideTipsPoint();
		assertEquals(View.GONE, overGame("pd_float_ball_point").getVisibility());
	}
}
