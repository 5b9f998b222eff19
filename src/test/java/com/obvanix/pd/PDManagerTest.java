package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.database.AccountRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDManagerTest {

	private final List<Integer> codes = new ArrayList<Integer>();

	private void init() {
		PDInfo info = new PDInfo();
		info.setAppKey("testkey");
		PDManager.getInstance().init(RuntimeEnvironment.getApplication(), info, result -> {
			try {
				codes.add(new JSONObject(result).getInt("state_code"));
			} catch (Exception e) {
				throw new AssertionError(result, e);
			}
		});
	}

	@Test
	public void initReportsSuccess() {
		init();
		assertEquals(Arrays.asList(100), codes);
	}

	@Test
	public void initReportsFailWhenStoreCannotOpen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File databases = new File(app.getDataDir(), "databases");
		for (File f : databases.exists() ? databases.listFiles() : new File[0]) {
			f.delete();
		}
		databases.delete();
		assertTrue(databases.createNewFile()); // a file where the database folder should be
		init();
		assertEquals(Arrays.asList(101), codes);
	}

	@Test
	public void logoutEndsSignedInAccount() {
		init();
		AccountDatabase.getInstance().saveAccount("alice", "t1", "u1", "ACCOUNT", "acc_acc_type");
		PDManager.getInstance().logout();
		assertEquals(Arrays.asList(100, 104), codes);
		assertTrue(AccountDatabase.getInstance().getAccountDao().findByType(1).isEmpty());
		AccountRecord kept = AccountDatabase.getInstance().getAccountDao().queryRecent(5).get(0);
		assertEquals("alice", kept.getLoginName());
		assertEquals(0, kept.getLoginType());
	}

	private static PDGanmeInfo role(String tag, int number) {
		PDGanmeInfo info = new PDGanmeInfo();
		info.setServerId("server" + tag);
		info.setServerName("serverName" + tag);
		info.setRoleId("role" + tag);
		info.setRoleLevel("level" + tag);
		info.setRolename("name" + tag);
		info.setBalance(number);
		info.setVipLevel(number);
		info.setPartyName("party" + tag);
		info.setPushInfo("push" + tag);
		info.setChannelOid("oid" + tag);
		info.setChannelId("channel" + tag);
		return info;
	}

	@Test
	public void updateUserInfoCopiesTheFieldsOfEachCase() {
		init();
		PDManager manager = PDManager.getInstance();
		PDGanmeInfo held = manager.getPdGameInfo();

		manager.updateUserInfo(role("2", 2), 2); // create role: server and role only
		assertEquals("server2", held.getServerId());
		assertEquals("serverName2", held.getServerName());
		assertEquals("role2", held.getRoleId());
		assertEquals("level2", held.getRoleLevel());
		assertEquals("name2", held.getRolename());
		assertEquals(0, held.getBalance());
		assertNull(held.getPartyName());

		manager.updateUserInfo(role("1", 1), 1); // level up: server and role only
		assertEquals("server1", held.getServerId());
		assertEquals("level1", held.getRoleLevel());
		assertEquals(0, held.getVipLevel());
		assertNull(held.getPushInfo());

		manager.updateUserInfo(role("0", 7), 0); // base: all but the channel id
		assertEquals("role0", held.getRoleId());
		assertEquals(7, held.getBalance());
		assertEquals(7, held.getVipLevel());
		assertEquals("party0", held.getPartyName());
		assertEquals("push0", held.getPushInfo());
		assertEquals("oid0", held.getChannelOid());
		assertNull(held.getChannelId());
	}
}
