package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.StandInServer;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Account.PDSDKUserCenterFragment;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.ui.activity.CustomServiceActivity;
import com.obvanix.sdk.channel.platform.ui.activity.QuestionActivity;
import com.obvanix.stubs.server.AccountServer;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.utils.IMCallbackHandle;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Runs the example game as a user would, one use of the SDK per method, against the stand-in server:
 *   mvn -B test -Dtest=ExampleGameRun#guestLogin
 * Each run starts AccountServer on a free port, points the debug urls at it (system properties of
 * the same names as in common.properties), starts ExampleGameActivity (which inits and logs in) and
 * goes through the SDK's screens by clicking their views. The game prints each result as
 * "game got: ...". Not named *Test, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: the guest login draws its account card and saves it
public class ExampleGameRun {

    @Rule
    public final StandInServer standIn = new StandInServer();
    protected AccountServer server;
    protected ExampleGameActivity game;

    @Before
    public void startGame() throws Exception {
        server = standIn.server;
        // a device has an ANDROID_ID (the SDK's device id); Robolectric's has none until set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        System.out.println("run: stand-in server on port " + server.getPort() + ", starting the example game");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        idle();
    }

    /** Runs what is due on the main looper (Volley delivers there) for a short while. */
    protected static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the game has got a result starting with prefix. */
    protected void waitFor(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String r : game.results) {
                if (r.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        System.out.println("run: the game got no \"" + prefix + "\" result");
    }

    /** Starts the screen that the game (or a screen) asked for last, as Android would. */
    protected static <T extends Activity> T openStarted(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("run: screen opened: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The view named id on the SDK dialog screen shown under tag. */
    protected static View view(FragmentActivity screen, String tag, String id) {
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView().findViewById(ResourceHelper.getId(id));
    }

    protected static void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    /** The game logs out and in again; returns the login screen that opens. */
    private PDSDKMainActivity loginAgain() throws InterruptedException {
        game.service.logout("");
        game.results.clear();
        game.service.login("");
        return openStarted(game, PDSDKMainActivity.class);
    }

    /** Login screen: "quick start" and its confirm dialog make a guest account. */
    @Test
    public void guestLogin() throws Exception {
        PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
        click(view(screen, "PDSDKMainFragment", "pd_login_fast_button"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(ResourceHelper.getId("pd_sdk_guest_login_ok")));
        waitFor("login");
    }

    /** Login screen: account login with name and password of an existing account. */
    @Test
    public void accountLogin() throws Exception {
        standIn.post("/account/register/email", "email=" + URLEncoder.encode("player@example.com", "UTF-8")
                + "&password=" + EncryptionUtils.getMd5Digest("secret123"));
        PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
        click(view(screen, "PDSDKMainFragment", "pd_login_phone_button"));
        ((TextView) view(screen, "PDSDKLoginFragment", "pd_sdk_username")).setText("player@example.com");
        ((TextView) view(screen, "PDSDKLoginFragment", "pd_sdk_user_password")).setText("secret123");
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_login"));
        waitFor("login");
    }

    /**
     * The other ways in of the login screens, one after another: phone registration (the code read
     * from the server's output), automatic login of the signed-in account, the saved-accounts list
     * after a logout, email registration, a wrong password and a forgotten password, the temporary
     * (guest) account by id and code, and deleting the saved accounts down to the main screen.
     */
    @Test
    public void otherLoginWays() throws Exception {
        PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
        click(view(screen, "PDSDKMainFragment", "pd_login_phone_button"));
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_regist"));
        String tag = "PDSDKRegisterByPhoneFragment";
        ((TextView) view(screen, tag, "pd_sdk_dialog_user_regist_phone")).setText("13800000001");
        click(view(screen, tag, "pd_sdk_diaolog_user_getcode"));
        for (int i = 0; i < 50 && server.lastCode("13800000001") == null; i++) {
            idle();
        }
        ((TextView) view(screen, tag, "pd_sdk_dialog_user_regist_code")).setText(server.lastCode("13800000001"));
        ((TextView) view(screen, tag, "pd_sdk_dialog_user_pwd")).setText("secret123");
        click(view(screen, tag, "pd_sdk_dialog_user_regist"));
        waitFor("login");

        System.out.println("run: the game logs in again (the phone account is signed in)");
        game.results.clear();
        game.service.login("");
        screen = openStarted(game, PDSDKMainActivity.class);
        System.out.println("run: auto login shows " + ((TextView) view(screen, "PDSDKAutoLoginFragment",
                "pd_sdk_dialog_auto_login_acc_TextView")).getText());
        waitFor("login");

        System.out.println("run: logout, then login: the saved-accounts list");
        screen = loginAgain();
        System.out.println("run: list shows " + ((TextView) view(screen, "PDSDKLoginFragmentSpinner",
                "pd_sdk_user_spinner_accoumt")).getText());
        click(view(screen, "PDSDKLoginFragmentSpinner", "pd_sdk_dialog_spinner_login"));
        waitFor("login");

        System.out.println("run: logout, then login: other account -> register -> by email");
        screen = loginAgain();
        click(view(screen, "PDSDKLoginFragmentSpinner", "pd_login_phone_spinner_button"));
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_regist"));
        click(view(screen, "PDSDKRegisterByPhoneFragment", "pd_sdk_dialog_user_emailregist"));
        tag = "PDSDKRegisterByEmailFragment";
        ((TextView) view(screen, tag, "pd_sdk_email_user_register_email")).setText("mail@example.com");
        ((TextView) view(screen, tag, "pd_sdk_email_dialog_user_pwd")).setText("secret123");
        click(view(screen, tag, "pd_sdk_email_user_regist"));
        waitFor("login");

        System.out.println("run: logout, then login: other account, a wrong password, then forgot password");
        screen = loginAgain();
        click(view(screen, "PDSDKLoginFragmentSpinner", "pd_login_phone_spinner_button"));
        ((TextView) view(screen, "PDSDKLoginFragment", "pd_sdk_username")).setText("mail@example.com");
        ((TextView) view(screen, "PDSDKLoginFragment", "pd_sdk_user_password")).setText("wrong123");
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_login"));
        for (int i = 0; i < 50 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        System.out.println("run: message shown: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_forget_pwd"));
        tag = "PDSDKRetrievePasswordFragment";
        ((TextView) view(screen, tag, "pd_sdk_user_retrieve_account")).setText("mail@example.com");
        click(view(screen, tag, "pd_sdk_user_retrieve_getcode"));
        for (int i = 0; i < 50 && server.lastCode("mail@example.com") == null; i++) {
            idle();
        }
        ((TextView) view(screen, tag, "pd_sdk_user_retrieve_code")).setText(server.lastCode("mail@example.com"));
        ((TextView) view(screen, tag, "pd_sdk_user_retrieve_pwd")).setText("newpass123");
        click(view(screen, tag, "pd_sdk_user_retrieve_commit"));
        waitFor("login");

        System.out.println("run: a guest account made on another device; logout, then login by its id and code");
        JSONObject guest = standIn.post("/account/register/device", "device=other-device&appkey=demo_app_key");
        System.out.println("run: guest id " + guest.getString("id") + ", code " + guest.getString("recode"));
        screen = loginAgain();
        click(view(screen, "PDSDKLoginFragmentSpinner", "pd_login_phone_spinner_button"));
        click(view(screen, "PDSDKLoginFragment", "pd_sdk_user_lookfor_account"));
        ((TextView) view(screen, "PDSDKLookTemporaryAccount", "pd_sdk_look_account_uid")).setText(guest.getString("id"));
        ((TextView) view(screen, "PDSDKLookTemporaryAccount", "pd_sdk_look_account_pwd")).setText(guest.getString("recode"));
        click(view(screen, "PDSDKLookTemporaryAccount", "pd_sdk_look_account_button"));
        waitFor("login");

        System.out.println("run: logout, then login: delete every saved account in the list");
        screen = loginAgain();
        android.widget.ListView list = (android.widget.ListView) view(screen, "PDSDKLoginFragmentSpinner",
                "pd_sdk_spinner_contants");
        while (screen.getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment") == null) {
            View row = list.getAdapter().getView(0, null, list);
            System.out.println("run: delete " + ((TextView) row.findViewById(ResourceHelper.getId(
                    "pd_sdk_user_spinner_item_account"))).getText());
            click(row.findViewById(ResourceHelper.getId("pd_sdk_user_spinner_delete")));
        }
        System.out.println("run: none left, the screen shows "
                + screen.getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment"));
    }

    /** A guest login, then the game logs out. */
    @Test
    public void logout() throws Exception {
        guestLogin();
        game.service.logout("");
        waitFor("logout");
    }

    /** The game quits. */
    @Test
    public void exit() throws Exception {
        game.service.exit();
        waitFor("exit");
    }

    /** A game built with a bad channel param (debug_mode empty) is told that init failed. */
    @Test
    public void initWithBadParams() throws Exception {
        System.setProperty("debug_mode", "");
        try {
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
        } finally {
            System.clearProperty("debug_mode");
        }
    }

    /** The app's start (MyApplication): TalkingData started as TalkData_flag says, channel params loaded. */
    @Test
    public void appStart() {
        System.out.println("run: TalkingData started=" + TalkingDataAppCpa.isStarted() + " appId=" + TalkingDataAppCpa.getAppId()
                + ", channel param app_key=" + PlatformConfig.getChannelParam("app_key"));
    }

    /** What the game asks the SDK: channel and device ids, push token, which APIs it has; and its event log. */
    @Test
    public void queries() {
        System.out.println("run: getChannelID=" + game.service.getChannelID(game) + " GetDeviceID=" + game.service.GetDeviceID()
                + " getPushToken=" + game.service.getPushToken());
        for (int api = 0; api <= 6; api++) {
            System.out.println("run: getApiAvailable(" + api + ")=" + game.service.getApiAvailable(game, api));
        }
        game.service.printGameEventLog("12", "boss killed");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MBI")) {
            System.out.println("run: event log: " + item.msg);
        }
    }

    /** A local notification for a date and time: scheduled, shown when the alarm goes off, then cleared. */
    @Test
    public void localNotification() throws Exception {
        game.service.addLocalNotification("Energy", "Your energy is full again", "2030-01-02", "8", "30");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("run: alarm set for " + new java.util.Date(alarm.getTriggerAtMs()));
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            System.out.println("run: notification shown: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + shown.extras.getString(Notification.EXTRA_TEXT));
        }
        game.service.clearLocalNotifications();
        System.out.println("run: after clear: " + alarms.getScheduledAlarms().size() + " alarms, "
                + shadowOf(notifications).getAllNotifications().size() + " notifications");
    }

    /** The game saves a screenshot file to the gallery. */
    @Test
    public void saveImage() throws Exception {
        java.io.File shot = new java.io.File(game.getCacheDir(), "screenshot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        game.service.doSaveImageToPhotoLibrary(game, shot.getPath());
        android.database.Cursor c = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);
        while (c.moveToNext()) {
            try (InputStream in = game.getContentResolver().openInputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                System.out.println("run: gallery has " + c.getString(1) + ", " + in.readAllBytes().length + " bytes");
            }
        }
    }

    /** The goods list from the billing server. */
    @Test
    public void productsList() throws Exception {
        server.addGoods("demo_app_key", "g9", "Gold", "10", "1.00");
        game.service.getProductsList();
        waitFor("products");
    }

    /** The game goes to the background and back, and ends; each lifecycle call is forwarded to the SDK. */
    @Test
    public void lifecycle() throws Exception {
        Robolectric.buildActivity(ExampleGameActivity.class).setup().pause().stop().restart().start().resume()
                .newIntent(new Intent()).saveInstanceState(new android.os.Bundle()).pause().stop().destroy();
        System.out.println("run: the game went through pause, stop, restart, resume, new intent, save state and destroy");
    }

    /**
     * After a guest login and the role started: the user centre page (exit), the float ball (pop tip
     * from the server, red point on an IM message, tap -> its page), the customer-service page (openim
     * signs in to the IM stand-in), the survey page, then "switch account" (change()) and the user
     * centre with no one signed in. JavaScript does not run here: each bridge call is made as the
     * page's button would make it, and each page's url is fetched from the server once to show it.
     */
    @Test
    public void webPages() throws Exception {
        Function<String, View> overGame = id -> { // a view in the windows over the game (the float ball's)
            WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                if (window.findViewById(ResourceHelper.getId(id)) != null) {
                    return window.findViewById(ResourceHelper.getId(id));
                }
            }
            return null;
        };
        Function<Activity, WebView> webOf = screen -> { // the WebView a page screen put into its frame
            ViewGroup frame = (ViewGroup) screen.findViewById(ResourceHelper.getId("pd_floatWindow_fl"));
            return (WebView) frame.getChildAt(frame.getChildCount() - 1);
        };
        Consumer<WebView> printPage = web -> {
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("run: page loads " + url);
            try (InputStream in = new URL(url).openStream()) {
                String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                System.out.println("run: the server serves: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            } catch (Exception e) {
                System.out.println("run: page not served: " + e);
            }
        };
        guestLogin();
        String login = game.results.get(game.results.size() - 1);
        game.service.gameStarted("r1", login.substring(login.indexOf("oid=") + 4), "3", "s1", "Server 1", "Hero",
                60, "Party", 2, "", 0L);

        game.service.showUserCenter(true);
        PDSDKMainActivity center = openStarted(game, PDSDKMainActivity.class);
        WebView web = (WebView) view(center, "PDSDKUserCenterFragment", "pd_sdk_user_center_webview");
        printPage.accept(web);
        ((PDSDKUserCenterFragment.JSNotify) shadowOf(web).getJavascriptInterface("pd")).exit();
        idle();
        System.out.println("run: after exit() the user centre is finishing: " + center.isFinishing());

        PDFloatWindowsManger.showFloatWindow(game);
        System.out.println("run: float ball over the game: " + (overGame.apply("pd_float_ball_point") != null));
        PDFloatWindowsManger.CheckPopWinows();
        for (int i = 0; i < 100 && !overGame.apply("pop_textView").isShown(); i++) {
            idle();
        }
        System.out.println("run: pop tip: " + ((TextView) overGame.apply("pop_textView")).getText());
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("客服回复了你");
        message.addElement(text);
        TIMManager.getInstance().deliverNewMessages(Collections.singletonList(message));
        System.out.println("run: red point after an IM message: " + overGame.apply("pd_float_ball_point").isShown());
        ((View) overGame.apply("pd_float_ball_point").getParent()).performClick();
        web = webOf.apply(openStarted(game, PDFloatWebActivity.class));
        printPage.accept(web);
        ((PDFloatWebActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd")).openim();

        game.service.callCustomerServiceWeb(game);
        web = webOf.apply(openStarted(game, CustomServiceActivity.class));
        printPage.accept(web);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        System.out.println("run: IM told: " + IMCallbackHandle.getLastMessage());
        ((CustomServiceActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd")).openim();
        for (int i = 0; i < 20; i++) {
            idle();
        }

        game.service.WebInvestigation();
        printPage.accept(webOf.apply(openStarted(game, QuestionActivity.class)));

        game.service.showUserCenter(true);
        center = openStarted(game, PDSDKMainActivity.class);
        web = (WebView) view(center, "PDSDKUserCenterFragment", "pd_sdk_user_center_webview");
        ((PDSDKUserCenterFragment.JSNotify) shadowOf(web).getJavascriptInterface("pd")).change();
        waitFor("logout");
        System.out.println("run: after change() the screen shows "
                + center.getSupportFragmentManager().findFragmentByTag("PDSDKLoginFragmentSpinner"));
        game.service.showUserCenter(true);
        openStarted(game, PDSDKMainActivity.class); // not signed in
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDSDK")) { // the SDK's results and the IM sign-in
            if (item.msg.startsWith("callBackResult") || item.msg.startsWith("IM") || item.msg.startsWith("客服")) {
                System.out.println("run: SDK log: " + item.msg);
            }
        }
    }

    /** After a guest login the game reports its role (updateUserInfo 0), a new role (2) and a level up (1). */
    @Test
    public void roleData() throws Exception {
        guestLogin();
        Runnable print = () -> {
            com.obvanix.pd.config.PDGanmeInfo held = com.obvanix.pd.PDManager.getInstance().getPdGameInfo();
            System.out.println("run: PDManager holds server=" + held.getServerId() + " role=" + held.getRoleId() + " name="
                    + held.getRolename() + " level=" + held.getRoleLevel() + " balance=" + held.getBalance() + " vip="
                    + held.getVipLevel() + " party=" + held.getPartyName() + " net=" + held.getNetState());
        };
        game.service.gameStarted("r1", "u1", "3", "s1", "Server 1", "Hero", 60, "Party", 2, "", 0L);
        print.run();
        game.service.doSetExtData("{\"GameUid\":\"u1\",\"RoleId\":\"r2\",\"RoleName\":\"Mage\",\"ServerId\":\"s2\","
                + "\"ServerName\":\"Server 2\",\"RoleLevel\":\"1\"}", "CreateRole");
        print.run();
        game.service.doSetExtData("{\"GameUid\":\"u1\",\"RoleId\":\"r2\",\"RoleName\":\"Mage\",\"ServerId\":\"s2\","
                + "\"ServerName\":\"Server 2\",\"RoleLevel\":\"2\"}", "RoleLevelUp");
        print.run();
    }

    /**
     * After a guest login and the role started, the game pays for an item four times: on the pay
     * screen the user picks Alipay, UnionPay, WeChat pay (WeChat, not here, is played: it answers
     * "cancelled" to the app's WXPayEntryActivity), and last closes the screen. The billing
     * stand-ins answer unpaid.
     */
    @Test
    public void pay() throws Exception {
        guestLogin();
        String login = game.results.get(game.results.size() - 1);
        game.service.gameStarted("r1", login.substring(login.indexOf("oid=") + 4), "3", "s1", "Server 1", "Hero",
                60, "Party", 2, "", 0L);
        com.obvanix.pd.share.WeChatApp.install();
        for (String button : new String[] {"pd_sdk_pay_alipay", "pd_sdk_pay_unionpay", "pd_sdk_pay_weixin", "pd_sdk_pay_close"}) {
            int results = game.results.size();
            game.service.pay("60钻石", "60 diamonds", 60, "1", "reg1", 6.0, "extra");
            for (int i = 0; i < 100 && shadowOf(game).peekNextStartedActivity() == null; i++) {
                idle(); // the billing server makes the order first
            }
            PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
            System.out.println("run: pay screen shows " + ((TextView) view(screen, "PDSDKPayMainFragment",
                    "pd_sdk_pay_goods_name")).getText() + ", " + ((TextView) view(screen, "PDSDKPayMainFragment",
                    "pd_sdk_pay_goods_price")).getText() + "; user taps " + button);
            click(view(screen, "PDSDKPayMainFragment", button));
            for (int i = 0; i < 100 && game.results.size() == results; i++) {
                idle();
                Intent plugin = shadowOf(screen).peekNextStartedActivity();
                if (plugin != null && plugin.getComponent().getClassName().equals("com.unionpay.uppay.PayActivity")) {
                    shadowOf(screen).getNextStartedActivity(); // the UnionPay plugin answers
                    Activity pluginScreen = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin).create().get();
                    shadowOf(screen).receiveResult(plugin, shadowOf(pluginScreen).getResultCode(), shadowOf(pluginScreen).getResultIntent());
                }
                Intent wechat = com.obvanix.pd.share.WeChatApp.request();
                if (wechat != null) { // WeChat got the pay request; the user cancels there
                    System.out.println("run: WeChat got the pay request, prepayid " + wechat.getStringExtra("_wxapi_payreq_prepayid"));
                    Class<? extends Activity> entry = Class.forName(wechat.getStringExtra("_mmessage_appPackage")
                            + ".wxapi.WXPayEntryActivity").asSubclass(Activity.class);
                    com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
                    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    Robolectric.buildActivity(entry, com.obvanix.pd.share.WeChatApp.response(entry, resp)).create();
                }
            }
            idle();
            System.out.println("run: results since: " + game.results.subList(results, game.results.size())
                    + ", pay screen finishing: " + screen.isFinishing());
        }
    }

    /**
     * The stand-in again, now also answering api.weixin.qq.com and graph.qq.com with HTTPS on 443 of
     * this machine (where the hosts file of pom.xml sends those names), and the game started anew on it.
     */
    private void withProfileHosts() throws Exception {
        standIn.answerProfileHosts();
        server = standIn.server;
        System.out.println("run: stand-in server on port " + server.getPort() + " and 443 (the QQ and WeChat profile hosts)");
        shadowOf(game).getNextStartedActivity(); // the first game's login screen
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        idle();
    }

    private static void printSavedAccount() {
        com.obvanix.pd.database.AccountRecord saved = com.obvanix.pd.database.AccountDatabase.getInstance().getAccountDao()
                .queryRecent(1).get(0);
        System.out.println("run: saved account " + saved.getLoginName() + " " + saved.getAccountType() + " userid="
                + saved.getUserId());
    }

    /** Login screen: the WeChat button; the WeChat app (not here) answers the SDK's SendAuth with a code. */
    @Test
    public void weChatLogin() throws Exception {
        withProfileHosts();
        com.obvanix.pd.share.WeChatApp.install();
        PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
        click(view(screen, "PDSDKMainFragment", "pd_sdk_dialog_login_wx"));
        Intent request = com.obvanix.pd.share.WeChatApp.request();
        System.out.println("run: WeChat asked by " + request.getStringExtra("_mmessage_appPackage") + ": scope="
                + request.getStringExtra("_wxapi_sendauth_req_scope") + " state=" + request.getStringExtra("_wxapi_sendauth_req_state"));
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "021AbCdEfGh";
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        com.obvanix.pd.share.WeChatApp.answer(request, resp);
        waitFor("login");
        printSavedAccount();
    }

    /** Login screen: the QQ button; the QQ app (not here) answers with an open id and access token. */
    @Test
    public void qqLogin() throws Exception {
        withProfileHosts();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName(com.tencent.tauth.Tencent.QQ_PACKAGE, com.tencent.tauth.Tencent.QQ_AUTH_ACTIVITY));
        PDSDKMainActivity screen = openStarted(game, PDSDKMainActivity.class);
        click(view(screen, "PDSDKMainFragment", "pd_sdk_dialog_login_qq"));
        Intent request = shadowOf(screen).getNextStartedActivity();
        System.out.println("run: QQ asked: " + request.getComponent().getClassName() + " client_id="
                + request.getStringExtra("client_id") + " scope=" + request.getStringExtra("scope"));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"A1B2C3D4E5F6\",\"access_token\":\"QQ7788\",\"expires_in\":\"7776000\"}"));
        waitFor("login");
        printSavedAccount();
    }

    /**
     * The game shares: text to WeChat chat, a web page to WeChat Moments (the WeChat app answers
     * done, then cancelled) and text to Weibo (its app answers done).
     */
    @Test
    public void share() throws Exception {
        com.obvanix.pd.share.WeChatApp.install();
        android.content.ComponentName weibo = new android.content.ComponentName("com.sina.weibo", "com.sina.weibo.ComposerActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(com.sina.weibo.sdk.api.share.WeiboShareSDK.ACTION_SHARE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weibo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weibo, filter);
        java.io.File image = new java.io.File(game.getFilesDir(), "share.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] shares = {
                "{\"sharePlatform\":1,\"shareType\":1,\"text\":\"Come and play\"}",
                "{\"sharePlatform\":2,\"shareType\":3,\"text\":\"Come and play\",\"title\":\"The game\","
                        + "\"url\":\"https://example.com/game\",\"imagePath\":\"" + image + "\"}" };
        int[] answers = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL};
        for (int i = 0; i < shares.length; i++) {
            System.out.println("run: game shares " + shares[i]);
            game.service.doShare(shares[i]);
            idle();
            Intent request = com.obvanix.pd.share.WeChatApp.request();
            System.out.println("run: WeChat got " + request.getStringExtra("_wxobject_identifier_") + " scene="
                    + request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1) + " description="
                    + request.getStringExtra("_wxobject_description") + " url=" + request.getStringExtra("_wxwebpageobject_webpageUrl"));
            com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
            resp.errCode = answers[i];
            com.obvanix.pd.share.WeChatApp.answer(request, resp);
        }
        String weiboShare = "{\"sharePlatform\":3,\"shareType\":1,\"text\":\"Come and play\"}";
        System.out.println("run: game shares " + weiboShare);
        game.service.doShare(weiboShare);
        org.robolectric.android.controller.ActivityController<com.obvanix.pd.share.WeiboShareActivity> weiboScreen =
                Robolectric.buildActivity(com.obvanix.pd.share.WeiboShareActivity.class, shadowOf(game).getNextStartedActivity()).create();
        Intent request = shadowOf(game).getNextStartedActivity();
        System.out.println("run: Weibo got text=" + request.getStringExtra("weibo_text") + " appKey="
                + request.getStringExtra("weibo_app_key"));
        weiboScreen.newIntent(new Intent()
                .putExtra(com.sina.weibo.sdk.api.share.WeiboShareSDK.EXTRA_RESP_ERRCODE, com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK)
                .putExtra("weibo_transaction", request.getStringExtra("weibo_transaction")));
        idle();
        String anyShare = "{\"sharePlatform\":0,\"shareType\":1,\"text\":\"Come and play\"}";
        System.out.println("run: game shares " + anyShare);
        game.service.doShare(anyShare);
        idle();
        android.widget.ListView chooser = (android.widget.ListView) ((ViewGroup) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("run: the chooser offers " + chooser.getAdapter().getItem(0) + ", "
                + chooser.getAdapter().getItem(1) + ", " + chooser.getAdapter().getItem(2) + "; the user cancels it");
        ShadowDialog.getLatestDialog().cancel();
        idle();
    }
}
