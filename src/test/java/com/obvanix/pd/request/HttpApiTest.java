/*
 * Sends a PDLoginRequest login to a local port where nothing listens, then checks that the
 * callback reports error code 404 with no data. An AccountServer is started on a system-chosen
 * port and stopped straight away, which leaves a port with nothing listening on it. The login
 * domain points at that port only for this test. The result array is filled from the callback and
 * polled through StandInServer.waitUntil.
 */
package com.obvanix.pd.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obvanix.StandInServer;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.stubs.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request through HttpApi when the server cannot be reached (its answers are the login screens' tests). */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

	@Test
	public void transportFailureGives404() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PDInfo info = new PDInfo();
		info.setAppKey("testkey");
		// PDManager is initialised with a listener that ignores every event, so the request has an
		// app key and context.
		PDManager.getInstance().init(app, info, r -> { });
		// Port 0 lets the system pick a free port, which getPort still reports after stop.
		AccountServer server = AccountServer.start(0);
		server.stop(); // a port of this machine where nothing answers
		PDManager.getInstance().setLoginDomain("http://127.0.0.1:" + server.getPort());
		// Slot 0 holds the status or error code, and slot 2 holds the failure data; slot 1 is
		// unused.
		final Object[] result = new Object[3];
		try {
			PDLoginRequest.PDLogin(null, app, "carol@example.com", "secret12", new AccountApi.TypedCallback<ApiResponse>() {
				public void onStart() {
				}

				public void onSuccess(int statusCode, ApiResponse response) {
					result[0] = statusCode;
				}

				public void onFailed(int errorCode, String msg, Object data) {
					result[0] = errorCode;
					result[2] = data;
				}
			});
			StandInServer.waitUntil("the failure", () -> result[0] != null);
		} finally {
			// Resetting the domain in finally leaves later tests on the default domain, even if
			// the wait times out.
			PDManager.getInstance().setLoginDomain(null);
		}
		// A transport failure is reported as code 404 without any data.
		assertEquals(404, result[0]);
		assertNull(result[2]);
	}
}
