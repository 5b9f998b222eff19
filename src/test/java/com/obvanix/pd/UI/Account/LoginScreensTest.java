/*
 * Drives each login path through the screens' own views under Robolectric, against the account
 * server that StandInServer runs for each test. Each test sets ANDROID_ID, starts
 * ExampleGameActivity, opens the activity the game started, reaches a screen by its fragment tag,
 * then types and clicks. Waits go through StandInServer.waitUntil, which idles the main looper,
 * because Volley replies and the screens' delayed steps arrive there. Success is judged by the
 * second entry of game.results and the newest saved AccountRecord. Refusals check that the list
 * never grows past its first entry.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.utils.EncryptionUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Every way in that the login screens offer, driven through their own views: the example game
 * starts, PDManager.login opens PDSDKMainActivity, and each way ends with the result the game is
 * handed and the account saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	/**
	 * As a JUnit rule it starts a fresh account server before each test, and after the test it
	 * stops the server and clears the url properties.
	 */
	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;
	/**
	 * Set only by openLogin, which every test calls before shown or any isFinishing check.
	 */
	private PDSDKMainActivity screen;

	@Before
	public void startGame() {
		// Set before the game starts, so any ANDROID_ID lookup gives dev-1, the device that
		// temporaryAccountLoginByIdAndCode registers.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"dev-1");
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
	}

	/** The screen the game's login asked for, opened as Android would open it. */
	private void openLogin() {
		// Robolectric records started activities instead of launching them, so the intent is taken
		// here and the activity is built from it by hand.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PDSDKMainActivity.class.getName(), intent.getComponent().getClassName());
		// The content extra selects what PDSDKMainActivity shows, and a login request carries
		// 1001.
		assertEquals(1001, intent.getIntExtra("content", 0));
		screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
	}

	/**
	 * Waits until the tagged fragment exists, has the given type and has its view, because view()
	 * looks buttons up through getView(). Tags need not match class names: PDSDKLoginFragment is
	 * an AccountLoginDialog.
	 */
	private <T extends Fragment> T shown(String tag, Class<T> type) throws InterruptedException {
		StandInServer.waitUntil(tag, () -> {
			Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
			return type.isInstance(f) && f.getView() != null;
		});
		return type.cast(screen.getSupportFragmentManager().findFragmentByTag(tag));
	}

	private static View view(Fragment screen, String id) {
		// Ids are resolved by resource name, so a renamed id fails here with its name as the
		// message.
		View v = screen.getView().findViewById(ResourceHelper.getId(id));
		assertNotNull(id, v);
		return v;
	}

	private static void type(Fragment screen, String id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	private static void press(Fragment screen, String id) {
		// performClick returns true only when a click listener is set, so this also fails on a
		// button with no handler.
		assertTrue(id, view(screen, id).performClick());
	}

	/**
	 * The game's first result is already there before the screen acts, so the login's answer is
	 * the second entry.
	 */
	private String loginResult() throws InterruptedException {
		StandInServer.waitUntil("the game's login result", () -> game.results.size() > 1);
		return game.results.get(1);
	}

	private String toast() throws InterruptedException {
		// Returns the latest toast of the whole test, which need not be a new one. Callers use it
		// for the test's first toast or for one the click shows at once.
		StandInServer.waitUntil("a message", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<AccountRecord> saved() {
		// The tests read index 0 as the account just used.
		return AccountDatabase.getInstance().getAccountDao().queryRecent(5);
	}

	/** The game is told of a login by the token and user id that were saved for the account. */
	private void assertLoggedInAndSaved(String name, String accountType) throws InterruptedException {
		String result = loginResult();
		AccountRecord record = saved().get(0);
		// The game must receive exactly the stored token and user id on one line. For example, a
		// record holding t1 and 1 gives login SUCCESS token=t1 oid=1.
		assertEquals("login SUCCESS token=" + record.getToken() + " oid=" + record.getUserId(), result);
		assertEquals(name, record.getLoginName());
		assertEquals(accountType, record.getAccountType());
		// Guest and registered accounts alike are saved with login type 1.
		assertEquals(1, record.getLoginType());
		// A success closes the screen; the refusal tests check that it stays open.
		StandInServer.waitUntil("the login screen to close", () -> screen.isFinishing());
	}

	private JSONObject registerByEmail(String email, String password) throws Exception {
		// Registers with the MD5 digest of the password, as the screens send it, so typing the
		// plain password later logs in.
		return standIn.post("/account/register/email", "email=" + email + "&password=" + EncryptionUtils.getMd5Digest(password));
	}

	private Fragment accountLoginScreen() throws Exception {
		// The account screens are reached from the main screen's phone button.
		press(shown("PDSDKMainFragment", PDSDKMainFragment.class), "pd_login_phone_button");
		return shown("PDSDKLoginFragment", AccountLoginDialog.class);
	}

	/**
	 * Asks the code screen for a code from a server that holds the request, closes the screen, then
	 * lets the request fail: the failure must reach the closed screen without harm.
	 */
	private void closeBeforeTheCodeRequestFails(String tag, Class<? extends Fragment> type, String field, String account,
			String getCode, String back) throws Exception {
		Fragment codeScreen = shown(tag, type);
		// Port 0 takes a free port. This socket accepts the code request but never answers it,
		// which keeps the request pending.
		try (ServerSocket holding = new ServerSocket(0)) {
			// Limits accept() to 10 s, so a code request that never comes fails the test instead
			// of hanging it.
			holding.setSoTimeout(10000);
			// Each call opens its own socket and points the domain at it again.
			PDManager.getInstance().setLoginDomain("http://127.0.0.1:" + holding.getLocalPort());
			type(codeScreen, field, account);
			press(codeScreen, getCode);
			// Returns once the request has connected, so the back press below surely lands while
			// the request is in flight.
			Socket pending = holding.accept();
			press(codeScreen, back);
			StandInServer.waitUntil(tag + " closed", () -> screen.getSupportFragmentManager().findFragmentByTag(tag) == null);
			// Counted after the screen has closed, so only a toast raised by the failure can
			// satisfy the wait below.
			int toasts = ShadowToast.shownToastCount();
			// Closing the accepted connection without a reply, and then the listener, ends
			// Volley's request in an error.
			pending.close();
			holding.close();
			StandInServer.waitUntil("the request's failure", () -> ShadowToast.shownToastCount() > toasts);
		}
		// The closed screen still raises its failure toast, and the test passes only if this
		// happens without a crash.
		assertEquals("请求失败请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	// --- the ways in ---

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery insert decodes the saved image
	public void guestQuickStartRegistersTheDeviceAndSavesItsImage() throws Exception {
		// The guest path has no form: the fast button opens an alert dialog, and its confirm
		// button registers this device.
		openLogin();
		press(shown("PDSDKMainFragment", PDSDKMainFragment.class), "pd_login_fast_button");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceHelper.getId("pd_sdk_guest_login_ok")).performClick();

		// Guest names are Guest_ plus the account id, as temporaryAccountLoginByIdAndCode shows,
		// and guest records carry guest_acc_type.
		assertLoggedInAndSaved("Guest_g10001", "guest_acc_type");
		File[] images = new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles();
		assertEquals(1, images.length);
		assertTrue(images[0].length() > 0);
	}

	/**
	 * The account exists on the server first, so the login must return that same user id and not a
	 * new one.
	 */
	@Test
	public void accountLoginWithNameAndPassword() throws Exception {
		String userid = registerByEmail("a@example.com", "secret1").getString("userid");
		openLogin();
		Fragment login = accountLoginScreen();
		type(login, "pd_sdk_username", "a@example.com");
		type(login, "pd_sdk_user_password", "secret1");
		press(login, "pd_sdk_user_login");

		assertLoggedInAndSaved("a@example.com", "acc_acc_type");
		assertEquals(userid, saved().get(0).getUserId());
	}

	@Test
	public void phoneRegistrationWithTheSentCodeThenLoggedIn() throws Exception {
		openLogin();
		press(accountLoginScreen(), "pd_sdk_user_regist");
		Fragment register = shown("PDSDKRegisterByPhoneFragment", PhoneRegisterDialog.class);
		type(register, "pd_sdk_dialog_user_regist_phone", "13800000001");
		press(register, "pd_sdk_diaolog_user_getcode");
		// lastCode is null until the server has issued a code for that number.
		StandInServer.waitUntil("the code sent", () -> standIn.server.lastCode("13800000001") != null);
		type(register, "pd_sdk_dialog_user_regist_code", standIn.server.lastCode("13800000001"));
		type(register, "pd_sdk_dialog_user_pwd", "secret1");
		press(register, "pd_sdk_dialog_user_regist");

		// After registering, the screen logs in through the auto-login dialog. Registered accounts
		// are saved with an empty account type.
		shown("PDSDKAutoLoginFragment", AutoLoginDialogFragment.class);
		assertLoggedInAndSaved("13800000001", "");
	}

	@Test
	public void emailRegistrationThenLoggedIn() throws Exception {
		openLogin();
		press(accountLoginScreen(), "pd_sdk_user_regist");
		// Email registration is reached from the phone registration screen and needs no code.
		press(shown("PDSDKRegisterByPhoneFragment", PhoneRegisterDialog.class), "pd_sdk_dialog_user_emailregist");
		Fragment register = shown("PDSDKRegisterByEmailFragment", EmailRegisterDialog.class);
		type(register, "pd_sdk_email_user_register_email", "b@example.com");
		type(register, "pd_sdk_email_dialog_user_pwd", "secret2");
		press(register, "pd_sdk_email_user_regist");

		assertLoggedInAndSaved("b@example.com", "");
	}

	@Test
	public void forgottenPasswordIsResetThenLoggedInWithTheNewOne() throws Exception {
		registerByEmail("c@example.com", "oldpass1");
		openLogin();
		press(accountLoginScreen(), "pd_sdk_user_forget_pwd");
		Fragment retrieve = shown("PDSDKRetrievePasswordFragment", RetrievePasswordDialog.class);
		type(retrieve, "pd_sdk_user_retrieve_account", "c@example.com");
		press(retrieve, "pd_sdk_user_retrieve_getcode");
		// Reset codes are issued for the account name, here the email, and are read back like the
		// phone code.
		StandInServer.waitUntil("the code sent", () -> standIn.server.lastCode("c@example.com") != null);
		type(retrieve, "pd_sdk_user_retrieve_code", standIn.server.lastCode("c@example.com"));
		type(retrieve, "pd_sdk_user_retrieve_pwd", "newpass1");
		press(retrieve, "pd_sdk_user_retrieve_commit");

		assertLoggedInAndSaved("c@example.com", "");
	}

	@Test
	public void temporaryAccountLoginByIdAndCode() throws Exception {
		// Creates a guest account for dev-1 under the SDK's own appkey. Its id and recode are what
		// the player types to recover it.
		JSONObject guest = standIn.post("/account/register/device", "device=dev-1&appkey="
				+ PDManager.getInstance().getPdInfo().getAppKey());
		openLogin();
		press(accountLoginScreen(), "pd_sdk_user_lookfor_account");
		Fragment look = shown("PDSDKLookTemporaryAccount", PDSDKLookTemporaryAccount.class);
		type(look, "pd_sdk_look_account_uid", guest.getString("id"));
		type(look, "pd_sdk_look_account_pwd", guest.getString("recode"));
		press(look, "pd_sdk_look_account_button");

		assertLoggedInAndSaved("Guest_" + guest.getString("id"), "guest_acc_type");
	}

	@Test
	public void signedInAccountLogsInAutomatically() throws Exception {
		JSONObject a = registerByEmail("d@example.com", "secret1");
		// saveAccount leaves this account as the current login, so the screen goes straight to
		// auto-login. The list tests call clearLogin to get the list instead.
		AccountDatabase.getInstance().saveAccount("d@example.com", a.getString("token"), a.getString("userid"), "ACCOUNT",
				"acc_acc_type");
		openLogin();
		shown("PDSDKAutoLoginFragment", AutoLoginDialogFragment.class);

		assertLoggedInAndSaved("d@example.com", "acc_acc_type");
		assertEquals(a.getString("userid"), saved().get(0).getUserId());
	}

	@Test
	public void savedAccountsListLogsInTheChosenOneWithItsToken() throws Exception {
		JSONObject e = registerByEmail("e@example.com", "secret1");
		JSONObject f = registerByEmail("f@example.com", "secret1");
		AccountDatabase.getInstance().saveAccount("e@example.com", e.getString("token"), e.getString("userid"), "ACCOUNT",
				"acc_acc_type");
		AccountDatabase.getInstance().saveAccount("f@example.com", f.getString("token"), f.getString("userid"), "ACCOUNT",
				"acc_acc_type");
		AccountDatabase.getInstance().clearLogin();
		openLogin();
		PDSDKLoginFragmentSpinner spinner = shown("PDSDKLoginFragmentSpinner", PDSDKLoginFragmentSpinner.class);
		// Pressing the account row unfolds the list.
		press(spinner, "pd_sdk_user_RelativeLayout");
		ListView list = (ListView) view(spinner, "pd_sdk_spinner_contants");
		assertEquals(View.VISIBLE, list.getVisibility());
		// Row 1 holds the earlier saved account, so choosing it must put its name in the field.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("e@example.com", ((TextView) view(spinner, "pd_sdk_user_spinner_accoumt")).getText().toString());
		press(spinner, "pd_sdk_dialog_spinner_login");

		assertLoggedInAndSaved("e@example.com", "acc_acc_type");
		assertEquals(e.getString("userid"), saved().get(0).getUserId());
	}

	@Test
	public void deletingEverySavedAccountBringsTheMainScreen() throws Exception {
		AccountDatabase.getInstance().saveAccount("g@example.com", "t1", "1", "ACCOUNT", "acc_acc_type");
		AccountDatabase.getInstance().saveAccount("h@example.com", "t2", "2", "ACCOUNT", "acc_acc_type");
		AccountDatabase.getInstance().clearLogin();
		openLogin();
		PDSDKLoginFragmentSpinner spinner = shown("PDSDKLoginFragmentSpinner", PDSDKLoginFragmentSpinner.class);
		ListView list = (ListView) view(spinner, "pd_sdk_spinner_contants");

		// Row 0 holds the newer account, so deleting it leaves the other one shown.
		list.getAdapter().getView(0, null, list).findViewById(ResourceHelper.getId("pd_sdk_user_spinner_delete")).performClick();
		assertEquals(1, saved().size());
		assertEquals("g@example.com", ((TextView) view(spinner, "pd_sdk_user_spinner_accoumt")).getText().toString());
		// Once the last account is deleted, the main screen replaces the list.
		list.getAdapter().getView(0, null, list).findViewById(ResourceHelper.getId("pd_sdk_user_spinner_delete")).performClick();

		assertTrue(saved().isEmpty());
		shown("PDSDKMainFragment", PDSDKMainFragment.class);
	}

	// --- refusals ---

	@Test
	public void cancelledAutoLoginDoesNotLogIn() throws Exception {
		JSONObject a = registerByEmail("d@example.com", "secret1");
		AccountDatabase.getInstance().saveAccount("d@example.com", a.getString("token"), a.getString("userid"), "ACCOUNT",
				"acc_acc_type");
		openLogin();
		shown("PDSDKAutoLoginFragment", AutoLoginDialogFragment.class).getDialog().cancel();
		// past the 2 s the dialog waits before it logs in, and the reply a login would get
		for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The screen closes, but no login result reaches the game.
		assertTrue(screen.isFinishing());
		assertEquals(1, game.results.size());
	}

	@Test
	public void codeScreensClosedBeforeTheirRequestFails() throws Exception {
		openLogin();
		Fragment login = accountLoginScreen();
		press(login, "pd_sdk_user_regist");
		// The login dialog stays underneath, so once the phone screen has closed, the
		// forgotten-password path starts from it.
		closeBeforeTheCodeRequestFails("PDSDKRegisterByPhoneFragment", PhoneRegisterDialog.class,
				"pd_sdk_dialog_user_regist_phone", "13800000001", "pd_sdk_diaolog_user_getcode", "pd_sdk_dialog_user_regist_back");
		press(login, "pd_sdk_user_forget_pwd");
		closeBeforeTheCodeRequestFails("PDSDKRetrievePasswordFragment", RetrievePasswordDialog.class,
				"pd_sdk_user_retrieve_account", "c@example.com", "pd_sdk_user_retrieve_getcode", "pd_sdk_user_retrieve_back");
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServerText() throws Exception {
		registerByEmail("a@example.com", "secret1");
		openLogin();
		Fragment login = accountLoginScreen();
		type(login, "pd_sdk_username", "a@example.com");
		type(login, "pd_sdk_user_password", "wrong12");
		press(login, "pd_sdk_user_login");

		// The refusal shows the server's text, and nothing is saved or handed to the game. The
		// screen stays open for another try.
		assertEquals("密码错误", toast());
		assertEquals(1, game.results.size());
		assertTrue(saved().isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void staleSavedTokenIsDroppedFromTheList() throws Exception {
		// The server does not know this token, and clearLogin makes the list screen offer the
		// account.
		AccountDatabase.getInstance().saveAccount("old@example.com", "stale", "10001", "ACCOUNT", "acc_acc_type");
		AccountDatabase.getInstance().clearLogin();
		openLogin();
		press(shown("PDSDKLoginFragmentSpinner", PDSDKLoginFragmentSpinner.class), "pd_sdk_dialog_spinner_login");

		assertEquals("登录已失效，请重新登录", toast());
		// The record is removed after the refusal arrives, so the test waits for it.
		StandInServer.waitUntil("the stale account dropped", () -> saved().isEmpty());
		shown("PDSDKMainFragment", PDSDKMainFragment.class);
		assertEquals(1, game.results.size());
	}

	@Test
	public void refusedAutoLoginShowsTheMainScreen() throws Exception {
		// Left as the current login, so auto-login runs with the stale token and falls back to the
		// main screen.
		AccountDatabase.getInstance().saveAccount("old@example.com", "stale", "10001", "ACCOUNT", "acc_acc_type");
		openLogin();
		shown("PDSDKAutoLoginFragment", AutoLoginDialogFragment.class);

		shown("PDSDKMainFragment", PDSDKMainFragment.class);
		assertEquals("登录已失效，请重新登录", toast());
		assertEquals(1, game.results.size());
	}

	@Test
	public void emptyOrMalformedInputIsRefusedBeforeAnyRequest() throws Exception {
		openLogin();
		Fragment login = accountLoginScreen();
		press(login, "pd_sdk_user_login");
		// The empty account field is refused on the click itself, before any request.
		assertEquals("请输入帐号", toast());

		press(login, "pd_sdk_user_regist");
		Fragment phone = shown("PDSDKRegisterByPhoneFragment", PhoneRegisterDialog.class);
		type(phone, "pd_sdk_dialog_user_regist_phone", "12345");
		press(phone, "pd_sdk_diaolog_user_getcode");
		assertEquals("手机号格式错误", toast());
		// A malformed number never reaches the server, so no code was issued for it.
		assertEquals(null, standIn.server.lastCode("12345"));

		press(phone, "pd_sdk_dialog_user_emailregist");
		Fragment email = shown("PDSDKRegisterByEmailFragment", EmailRegisterDialog.class);
		type(email, "pd_sdk_email_user_register_email", "not-an-email");
		type(email, "pd_sdk_email_dialog_user_pwd", "secret1");
		press(email, "pd_sdk_email_user_regist");
		assertEquals("邮箱格式错误", toast());
		shown("PDSDKRegisterByEmailFragment", EmailRegisterDialog.class);
		// None of these refusals reach the game.
		assertEquals(1, game.results.size());
	}
}
