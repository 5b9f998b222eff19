package com.obvanix.sdk.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.sdk.channel.platform.core.InstanceCore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

/**
 * The game's calls through PdPlatformService, made by the example game (which inits and logs in
 * when created) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PdPlatformServiceTest {

    @Rule
    public final StandInServer standIn = new StandInServer();

    /**
     * System properties outlive a test in the same JVM, so clearing here keeps a failed assert in
     * the init test from leaking debug_mode into the next test.
     */
    @After
    public void clearDebugMode() {
        System.clearProperty("debug_mode");
    }

    private ExampleGameActivity startGame() {
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @Test
    public void initSucceeds() {
        // Creating the game runs init, so its result is always the first entry.
        assertEquals("init SUCCESS", startGame().results.get(0));
    }

    @Test
    public void initFailsWithoutDebugModeOrWhenTheAccountStoreCannotOpen() throws Exception {
        // An empty debug_mode makes init fail; the property is cleared before the second case so
        // that case fails for the database reason alone.
        System.setProperty("debug_mode", "");
        assertEquals("init FAILED", startGame().results.get(0));
        System.clearProperty("debug_mode");

        // Deleting the databases folder and leaving a plain file at its path stops the account
        // store from opening there, which the game sees as a failed init.
        File databases = new File(RuntimeEnvironment.getApplication().getDataDir(), "databases");
        for (File f : databases.exists() ? databases.listFiles() : new File[0]) {
            f.delete();
        }
        databases.delete();
        assertTrue(databases.createNewFile()); // a file where the database folder should be
        assertEquals("init FAILED", startGame().results.get(0));
    }

    @Test
    public void loginOpensLoginScreenAndReportsTokenAndOid() {
        ExampleGameActivity game = startGame();
        // The first started activity is the login screen with content 1001; loginAs then completes
        // the login, so index 1 holds the login report and the token and uid are stored in
        // InstanceCore.
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(1001, screen.getIntExtra("content", 0));
        StandInServer.loginAs("tok1", "10001");
        assertEquals("login SUCCESS token=tok1 oid=10001", game.results.get(1));
        assertEquals("tok1", InstanceCore.getPd_token());
        assertEquals("10001", InstanceCore.getPd_uid());
    }

    @Test
    public void logoutEndsTheLogin() {
        ExampleGameActivity game = startGame();
        // An account named alice is saved and logged in before logout, so the checks below can
        // tell what logout removes and what it keeps.
        AccountDatabase.getInstance().saveAccount("alice", "tok1", "10001", "ACCOUNT", "acc_acc_type");
        StandInServer.loginAs("tok1", "10001");
        game.service.logout("");
        // Index 2 follows init at 0 and login at 1.
        assertEquals("logout SUCCESS", game.results.get(2));
        assertNull(InstanceCore.getPd_token());
        // findByType(1) must be empty after logout while queryRecent still returns alice first, so
        // logout ends the login without dropping the account from the recent list.
        assertTrue(AccountDatabase.getInstance().getAccountDao().findByType(1).isEmpty());
        assertEquals("alice", AccountDatabase.getInstance().getAccountDao().queryRecent(5).get(0).getLoginName());
    }

    @Test
    public void exitSucceeds() {
        ExampleGameActivity game = startGame();
        game.service.exit();
        assertEquals("exit SUCCESS", game.results.get(1));
    }

    @Test
    public void roleDataReachesPdGameInfo() {
        ExampleGameActivity game = startGame();
        // Role name comes from the sixth argument (Hero) and balance from the seventh (60).
        game.service.gameStarted("r1", "g1", "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
        PDGanmeInfo info = PDManager.getInstance().getPdGameInfo();
        assertEquals("Hero", info.getRolename());
        assertEquals(60, info.getBalance());
        String role = "{\"GameUid\":\"g1\",\"RoleId\":\"r2\",\"RoleName\":\"Hero2\",\"ServerId\":\"s2\","
                + "\"ServerName\":\"Server 2\",\"RoleLevel\":\"1\"}";
        // doSetExtData returns an empty string on success; CreateRole switches roleId to r2.
        assertEquals("", game.service.doSetExtData(role, "CreateRole"));
        assertEquals("r2", info.getRoleId());
        // The replace touches only RoleLevel, the one value that is exactly "1", so the update
        // moves the level to 9 while serverId stays s2.
        game.service.doSetExtData(role.replace("\"1\"", "\"9\""), "RoleLevelUp");
        assertEquals("9", info.getRoleLevel());
        assertEquals("s2", info.getServerId());
    }

    @Test
    public void idsOfChannelAndDevice() {
        ExampleGameActivity game = startGame();
        // The channel id matches the channel_id param that MyApplicationTest reads.
        assertEquals("2010011001", game.service.getChannelID(game));
        // ANDROID_ID is written before it is read, and both the device id and the push token are
        // expected to equal it.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", game.service.GetDeviceID());
        assertEquals("a1b2c3d4", game.service.getPushToken());
    }

    @Test
    public void apiAvailableFor0135Only() {
        ExampleGameActivity game = startGame();
        for (int api = 0; api <= 6; api++) {
            // Of ids 0 to 6, only 0, 1, 3 and 5 are expected available; 2, 4 and 6 must report
            // false.
            assertEquals("api " + api, api == 0 || api == 1 || api == 3 || api == 5, game.service.getApiAvailable(game, api));
        }
    }

    @Test
    public void gameEventIsLogged() {
        ExampleGameActivity game = startGame();
        // The event is found under the MBI log tag by the prefix "event=12 remark=boss".
        game.service.printGameEventLog("12", "boss");
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MBI")) {
            found |= item.msg.startsWith("event=12 remark=boss");
        }
        assertTrue(found);
    }

    @Test
    public void localNotificationIsScheduledShownAndCleared() {
        ExampleGameActivity game = startGame();
        // Date, hour and minute are passed as strings; "2030-01-02", "8", "30" must give 08:30
        // local time on that day, built on a cleared Calendar so seconds and millis are zero.
        game.service.addLocalNotification("Energy", "Full again", "2030-01-02", "8", "30");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.clear();
        when.set(2030, Calendar.JANUARY, 2, 8, 30);
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());

        // Firing the alarm and idling the main looper runs the delivery, after which the first
        // shown notification must carry the title.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));

        // Clearing must remove both the pending alarm and the shown notification.
        game.service.clearLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void imageIsSavedToGallery() throws Exception {
        ExampleGameActivity game = startGame();
        File image = new File(game.getCacheDir(), "shot.png");
        byte[] bytes = {1, 2, 3, 4};
        FileOutputStream out = new FileOutputStream(image);
        out.write(bytes);
        out.close();
        // A path that does not exist is saved first; a gallery count of 1 afterwards shows it
        // added no row.
        game.service.doSaveImageToPhotoLibrary(game, new File(game.getCacheDir(), "missing.png").getPath());
        game.service.doSaveImageToPhotoLibrary(game, image.getPath());
        // The saved row is looked up by its _ID and read back, so the copy must keep both the file
        // name and the four bytes.
        Cursor saved = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);
        assertEquals(1, saved.getCount());
        assertTrue(saved.moveToFirst());
        assertEquals("shot.png", saved.getString(1));
        InputStream in = game.getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0)));
        assertArrayEquals(bytes, in.readAllBytes());
    }

    @Test
    public void productsListComesFromBillingServer() throws Exception {
        ExampleGameActivity game = startGame();
        // The goods added for demo_app_key are expected as the last item of the returned array;
        // the list arrives later, so the test waits until the newest result starts with
        // "products".
        standIn.server.addGoods("demo_app_key", "g9", "Gold", "10", "1.00");
        game.service.getProductsList();
        StandInServer.waitUntil("products", () -> game.results.get(game.results.size() - 1).startsWith("products"));
        String products = game.results.get(game.results.size() - 1);
        assertTrue(products, products.startsWith("products SUCCESS "));
        JSONArray goods = new JSONArray(products.substring("products SUCCESS ".length()));
        assertEquals("g9", goods.getJSONObject(goods.length() - 1).getString("id"));
    }

    @Test
    public void lifecycleCallsReachTheChannel() {
        // Walks the game through a full lifecycle with a restart, a new intent and a saved state;
        // the test passes if no forwarded call throws and init's result is still first.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class)
                .setup().pause().stop().restart().start().resume().newIntent(new Intent())
                .saveInstanceState(new Bundle()).pause().stop().destroy().get();
        assertEquals("init SUCCESS", game.results.get(0));
    }
}
