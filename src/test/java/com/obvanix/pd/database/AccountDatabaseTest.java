/*
 * Checks AccountDatabase's ordering of saved accounts and its signed-in flag. Each test uses a
 * store opened with key "testkey". names renders each record as its login name followed by its
 * login type, so "c1 b0" means c is signed in and b is not.
 */
package com.obvanix.pd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

	private AccountDatabase store;

	@Before
	public void open() {
		store = AccountDatabase.getInstance();
		// init must report success, or the saves below run against a store that failed to open.
		assertTrue(store.init(RuntimeEnvironment.getApplication(), "testkey"));
	}

	private String names(List<AccountRecord> records) {
		StringBuilder b = new StringBuilder();
		for (AccountRecord r : records) {
			b.append(r.getLoginName()).append(r.getLoginType()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void newestFirstAndOnlyTheLastSavedIsSignedIn() {
		store.saveAccount("a", "ta", "ua", "ACCOUNT", "qq_acc_type");
		store.saveAccount("b", "tb", "ub", "ACCOUNT", "wx_acc_type");
		store.saveAccount("c", "tc", "uc", "ACCOUNT", "guest_acc_type");
		// queryRecent(2) lists the newest first and stops at two; only the latest save has login
		// type 1.
		assertEquals("c1 b0", names(store.getAccountDao().queryRecent(2)));
		assertEquals("c1", names(store.getAccountDao().findByType(1)));

		// a login by saved token passes no account type: the saved one stays
		store.saveAccount("a", "ta2", "ua", "ACCOUNT", null);
		// Saving a again moves it to the front, signs it in, signs c out and replaces its token
		// with ta2.
		List<AccountRecord> recent = store.getAccountDao().queryRecent(5);
		assertEquals("a1 c0 b0", names(recent));
		assertEquals("ta2", recent.get(0).getToken());
		assertEquals("qq_acc_type", recent.get(0).getAccountType());
	}
}
