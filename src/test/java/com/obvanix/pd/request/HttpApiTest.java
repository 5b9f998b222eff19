package com.obvanix.pd.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.stubs.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login request through HttpApi against the account server stand-in: success, refusals, transport failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
	private AccountServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AccountServer.start(0);
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		PDInfo info = new PDInfo();
		info.setAppKey("testkey");
		PDManager.getInstance().init(app, info, r -> { });
		PDManager.getInstance().setLoginDomain("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		PDManager.getInstance().setLoginDomain(null);
		server.stop();
	}

	/** result: code, message or ApiResponse, refusal data */
	private static HttpApi.Callback<ApiResponse> into(final Object[] result) {
		return new AccountApi.TypedCallback<ApiResponse>() {
			public void onStart() {
			}

			public void onSuccess(int statusCode, ApiResponse response) {
				result[0] = statusCode;
				result[1] = response;
			}

			public void onFailed(int errorCode, String msg, Object data) {
				result[0] = errorCode;
				result[1] = msg;
				result[2] = data;
			}
		};
	}

	private static Object[] await(Object[] result) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result;
	}

	private Object[] login(String account, String password) throws InterruptedException {
		Object[] result = new Object[3];
		PDLoginRequest.PDLogin(null, app, account, password, into(result));
		return await(result);
	}

	private ApiResponse register(String email, String password) throws Exception {
		Object[] result = new Object[3];
		PDRegisterRequest.PDRegistByEmailAndSendEmail(app, email, password, into(result));
		assertEquals(200, await(result)[0]);
		return (ApiResponse) result[1];
	}

	@Test
	public void loginByAccountHandsOverTheServersData() throws Exception {
		String userid = register("alice@example.com", "secret12").getData().getString("userid");
		Object[] result = login("alice@example.com", "secret12");
		assertEquals(200, result[0]);
		ApiResponse response = (ApiResponse) result[1];
		assertEquals(userid, response.getData().getString("userid"));
		assertNotNull(response.getData().getString("token"));
	}

	@Test
	public void refusalGivesItsCodeAndText() throws Exception {
		register("bob@example.com", "secret12");
		Object[] wrongPassword = login("bob@example.com", "secret13");
		assertEquals(1002, wrongPassword[0]);
		assertEquals("密码错误", wrongPassword[1]);
		Object[] noAccount = login("nobody@example.com", "secret12");
		assertEquals(1003, noAccount[0]);
		assertEquals("帐号不存在", noAccount[1]);
	}

	@Test
	public void transportFailureGives404() throws Exception {
		server.stop();
		Object[] result = login("carol@example.com", "secret12");
		assertEquals(404, result[0]);
		assertEquals(null, result[2]);
	}
}
