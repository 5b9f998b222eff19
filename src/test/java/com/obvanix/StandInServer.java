package com.obvanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvanix.stubs.server.AccountServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The account server stand-in for one test, with the channel's debug urls pointed at it (as the
 * comment in common.properties says).
 */
public class StandInServer extends ExternalResource {

	private static final String[] URL_PARAMS = { "debug_account_url", "debug_center_url", "debug_billing_url",
			"debug_customer_url", "debug_customer_web_url" };

	public AccountServer server;

	@Override
	protected void before() throws Exception {
		server = AccountServer.start(0);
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

	/** Runs the main looper until done (Volley answers there), for up to 10 s. */
	public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
