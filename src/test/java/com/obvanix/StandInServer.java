package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.stubs.server.AccountServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The account server stand-in for one test, with the channel's debug urls pointed at it (as the
 * comment in common.properties says), and the steps the tests share.
 */
public class StandInServer extends ExternalResource {

	private static final String[] URL_PARAMS = { "debug_account_url", "debug_center_url", "debug_billing_url",
			"debug_customer_url", "debug_customer_web_url" };

	public AccountServer server;

	@Override
	protected void before() throws Exception {
		use(AccountServer.start(0));
	}

	/**
	 * Starts the stand-in again, now also answering graph.qq.com and api.weixin.qq.com (the QQ and
	 * WeChat profile calls) by HTTPS on port 443, where the build's hosts file sends them (see pom.xml).
	 */
	public void answerProfileHosts() throws Exception {
		server.stop();
		// port 443 is one for the whole machine: wait while another run holds it
		for (int i = 0;; i++) {
			try {
				use(AccountServer.start(0, 443, System.getProperty("profile.keystore"), "changeit"));
				return;
			} catch (BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private void use(AccountServer started) {
		server = started;
		for (String key : URL_PARAMS) {
			System.setProperty(key, "http://127.0.0.1:" + server.getPort());
		}
	}

	@Override
	protected void after() {
		for (String key : URL_PARAMS) {
			System.clearProperty(key);
		}
		server.stop();
	}

	/** A form POST straight to the stand-in (setting up an account); returns the reply's data. */
	public JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			JSONObject reply = new JSONObject(s.useDelimiter("\\A").next());
			assertEquals(reply.toString(), 1, reply.getInt("status"));
			return reply.getJSONObject("data");
		}
	}

	/** The login screen's answer to the game for a signed-in account. */
	public static void loginAs(String token, String userid) {
		Bundle login = new Bundle();
		login.putString("token", token);
		login.putString("userid", userid);
		PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
	}

	/** From now on, the state code of each result PDReflectResult hands on (in place of the game's callback). */
	public static List<Integer> stateCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		PDReflectResult.setHandleCallback(result -> {
			try {
				codes.add(new JSONObject(result).getInt("state_code"));
			} catch (Exception e) {
				throw new AssertionError(result, e);
			}
		});
		return codes;
	}

	/** Runs the main looper until done (Volley answers there), for up to 10 s. */
	public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		waitFor(what, () -> done.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Runs the main looper until value gives non-null, for up to 10 s; returns that. */
	public static <T> T waitFor(String what, Supplier<T> value) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
