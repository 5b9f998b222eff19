/*
 * Opens the user centre the way the game does, then checks the page its WebView loads and the
 * JavaScript bridge registered as "pd". startGame launches the example game, drops its
 * login-screen intent and starts a role. Each test saves or clears the signed-in account in
 * AccountDatabase before opening the screen, because the page URL is built from that account.
 * openUserCenter checks that the intent asks for content 1003, builds the activity from it and
 * idles the main looper so the fragment is attached. The bridge's exit and change methods are
 * called directly on the registered interface object.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.util.ResourceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The user centre as the game opens it: PdPlatformService.showUserCenter(true) opens
 * PDSDKMainActivity with "content" 1003, which shows PDSDKUserCenterFragment's page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Rule
	public final StandInServer standIn = new StandInServer();
	private ExampleGameActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		shadowOf(game).getNextStartedActivity(); // the login screen of the game's start
		// Role r1 on "Server 1" supplies the roleid and servername query parameters asserted
		// below.
		game.service.gameStarted("r1", "g1", "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
	}

	/** The screen the game's showUserCenter asked for, opened as Android would open it. */
	private PDSDKMainActivity openUserCenter() {
		game.service.showUserCenter(true);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(1003, intent.getIntExtra("content", 0));
		PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
		// Idling lets the fragment transaction complete, so page can find the WebView.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Finds the WebView inside PDSDKUserCenterFragment; this throws if the fragment was never
	 * added.
	 */
	private static WebView page(PDSDKMainActivity screen) {
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("PDSDKUserCenterFragment");
		return (WebView) f.getView().findViewById(ResourceHelper.getId("pd_sdk_user_center_webview"));
	}

	@Test
	public void signedInPageCarriesAccountAndRoleAndExitCloses() {
		// Saves a guest account as the signed-in one; user id 10001 and token tok1 must then
		// appear in the URL.
		AccountDatabase.getInstance().saveAccount("guest1", "tok1", "10001", "GUEST", "guest_acc_type");
		PDSDKMainActivity screen = openUserCenter();
		String url = shadowOf(page(screen)).getLastLoadedUrl();
		// userid must come first after action=index; the other parameters follow it, each between
		// '&' delimiters.
		assertTrue(url, url.startsWith(PDHttpEndpoints.getUserCenter() + "/profile.obvanix?action=index&userid=10001&"));
		// The servername is encoded twice: "Server 1" becomes "Server+1", and the '+' then becomes
		// %2B, giving "Server%2B1".
		assertTrue(url, url.contains("&token=tok1&") && url.contains("&roleid=r1&") && url.contains("&servername=Server%2B1&"));
		((PDSDKUserCenterFragment.JSNotify) shadowOf(page(screen)).getJavascriptInterface("pd")).exit();
		// Idling runs any work the bridge posted to the main thread before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeLogsOutAndOpensSavedAccounts() {
		AccountDatabase.getInstance().saveAccount("guest1", "tok1", "10001", "GUEST", "guest_acc_type");
		PDSDKMainActivity screen = openUserCenter();
		((PDSDKUserCenterFragment.JSNotify) shadowOf(page(screen)).getJavascriptInterface("pd")).change();
		shadowOf(Looper.getMainLooper()).idle();
		// change logs out first, and the game's latest result must be the logout success.
		assertEquals("logout SUCCESS", game.results.get(game.results.size() - 1));
		// After logout no saved record keeps login type 1, the signed-in marker seen in
		// AccountDatabaseTest.
		assertTrue(AccountDatabase.getInstance().getAccountDao().findByType(1).isEmpty());
		// The same screen stays open and switches to PDSDKLoginFragmentSpinner instead of
		// finishing.
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("PDSDKLoginFragmentSpinner")
				instanceof PDSDKLoginFragmentSpinner);
	}

	@Test
	public void pagePausesAndResumesWithTheScreen() {
		AccountDatabase.getInstance().saveAccount("guest1", "tok1", "10001", "GUEST", "guest_acc_type");
		game.service.showUserCenter(true);
		// The ActivityController is kept, rather than only the activity, so the lifecycle can be
		// driven to pause and resume.
		ActivityController<PDSDKMainActivity> screen = Robolectric.buildActivity(PDSDKMainActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing the activity must pass the pause on to the WebView, and resuming must do the
		// same.
		screen.pause();
		assertTrue(shadowOf(page(screen.get())).wasOnPauseCalled());
		screen.resume();
		assertTrue(shadowOf(page(screen.get())).wasOnResumeCalled());
	}

	@Test
	public void notSignedInReportsUserCentreFailure() {
		// With no signed-in account, opening the user centre cannot build the page.
		AccountDatabase.getInstance().clearLogin();
		// The list collects state codes reported from here on; opening must add exactly one code,
		// 107.
		List<Integer> codes = StandInServer.stateCodes();
		openUserCenter();
		assertEquals(1, codes.size());
		assertEquals(107, (int) codes.get(0));
	}
}
