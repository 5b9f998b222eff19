/*
 * Drives the pay screen from end to end. Setup starts the example game, signs in through
 * StandInServer, starts a role and calls pay. It then opens PDSDKMainActivity from the intent the
 * game started and keeps the order id carried in its PDPayItem. Each test presses a channel or
 * closing button on the PDSDKPayMainFragment view, or feeds a result in directly. payResult waits
 * for the game's next "pay ..." entry and compares it with expected, which rebuilds the line from
 * the game uid, that order id and the goods id. The static paid answers of PayTask and PayActivity
 * are reset around every test, since static state stays set from one test to the next.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obvanix.StandInServer;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.share.WeChatApp;
import com.obvanix.pd.util.ResourceHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay screen as the game reaches it through PdPlatformService.pay (after login and
 * gameStarted), against the stand-in server: each channel and closing end with one pay result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    /**
     * The rule's server field is used to read the state of the order placed in setup.
     */
    @Rule
    public final StandInServer standIn = new StandInServer();
    private ExampleGameActivity game;
    private PDSDKMainActivity screen;
    /**
     * The callback info of the PDPayItem, which identifies the order on the server; every expected
     * result line carries it.
     */
    private String orderId;
    /**
     * Number of pay results payResult has already consumed; it compares the live count against
     * this to detect the next one and reject extras.
     */
    private int paysSeen;

    @Before
    public void openPayScreen() throws Exception {
        // Unpaid is the default answer here, so only tests that set paid themselves see a paid
        // Alipay or UnionPay answer.
        PayTask.setAnswerPaid(false);
        PayActivity.setAnswerPaid(false);
        // a device has an ANDROID_ID (the SDK's device id, sent with each order); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // setup runs the full create, start and resume sequence; the game starts the login screen
        // at this point, and that intent is drained next so the pay screen is the next started
        // activity read.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        shadowOf(game).getNextStartedActivity(); // the login screen
        StandInServer.loginAs("tok1", "10001");
        // The second argument, g1, is the game uid that every expected pay line reports.
        game.service.gameStarted("r1", "g1", "3", "s1", "Server 1", "Hero", 0, "", 0, "", 0L);
        // The price 6.0 is checked as the text "6.00" on the screen, and the goods id g9 ends each
        // expected result.
        game.service.pay("Gold", "10 gold", 10, "g9", "reg9", 6.0, "extra");
        // waitFor is used with a label rather than a single read, because the pay screen's intent
        // is only available once the order has been placed.
        Intent intent = StandInServer.waitFor("the pay screen", () -> shadowOf(game).getNextStartedActivity());
        // This order id is what the server's orderState is looked up by, and what each result must
        // echo.
        orderId = ((PDPayItem) intent.getSerializableExtra("pdpayItem")).getCallbackInfo();
        screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // Idling the main looper runs posted work so the fragment's views exist before any test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void answerUnpaid() {
        PayTask.setAnswerPaid(false);
        PayActivity.setAnswerPaid(false);
    }

    /**
     * Looks the view up by resource name inside the PDSDKPayMainFragment's view; if that fragment
     * is absent, this throws NullPointerException instead of returning null.
     */
    private View view(String id) {
        return screen.getSupportFragmentManager().findFragmentByTag("PDSDKPayMainFragment").getView()
                .findViewById(ResourceHelper.getId(id));
    }

    /**
     * Counts the results starting with "pay ", so init, login and other results in game.results
     * are ignored.
     */
    private int pays() {
        int n = 0;
        for (String r : game.results) {
            n += r.startsWith("pay ") ? 1 : 0;
        }
        return n;
    }

    /** Waits for the game's next pay result and checks that no second one follows. */
    private String payResult() throws InterruptedException {
        StandInServer.waitUntil("a pay result", () -> pays() > paysSeen);
        // The short pause and the looper idle give a duplicate result time to arrive, so the count
        // check below can catch it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Pre-incrementing paysSeen demands exactly one new pay result; on failure the message
        // lists every result.
        assertEquals(game.results.toString(), ++paysSeen, pays());
        return game.results.get(game.results.size() - 1);
    }

    /**
     * For example, expected("CANCEL") gives "pay CANCEL gameUid=g1 orderId=<the order id>
     * goods=g9".
     */
    private String expected(String result) {
        return "pay " + result + " gameUid=g1 orderId=" + orderId + " goods=g9";
    }

    @Test
    public void showsItemAndPriceAndClosingReportsCancel() throws Exception {
        // The order exists on the server before any button is pressed, and it is still unpaid.
        assertEquals("UNPAID", standIn.server.orderState(orderId));
        assertEquals("Gold", ((TextView) view("pd_sdk_pay_goods_name")).getText().toString());
        assertTrue(((TextView) view("pd_sdk_pay_goods_price")).getText().toString().contains("6.00"));
        view("pd_sdk_pay_close").performClick();
        assertEquals(expected("CANCEL"), payResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alipayPaidWhenItsStandInSaysSo() throws Exception {
        // With PayTask answering paid, tapping Alipay must end in SUCCESS and close the screen.
        PayTask.setAnswerPaid(true);
        view("pd_sdk_pay_alipay").performClick();
        assertEquals(expected("SUCCESS"), payResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unionPayUnpaidReportsCancel() throws Exception {
        view("pd_sdk_pay_unionpay").performClick();
        // The UnionPay plugin is started by the pay screen, not by the game, so the intent is read
        // from the screen's shadow.
        Intent plugin = StandInServer.waitFor("the UnionPay plugin", () -> shadowOf(screen).getNextStartedActivity());
        // the plugin's screen answers; its answer comes back to the pay screen
        Activity payActivity = Robolectric.buildActivity(PayActivity.class, plugin).create().get();
        // The plugin's result code and data are delivered back to the pay screen as an activity
        // result; with the unpaid answer from setup, this maps to CANCEL.
        shadowOf(screen).receiveResult(plugin, shadowOf(payActivity).getResultCode(),
                shadowOf(payActivity).getResultIntent());
        assertEquals(expected("CANCEL"), payResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatPayIsSentToWeChatAndItsAnswerReported() throws Exception {
        // WeChat must appear installed, or no pay request is sent.
        WeChatApp.install();
        view("pd_sdk_pay_weixin").performClick();
        Intent request = StandInServer.waitFor("the request to WeChat", WeChatApp::request);
        // The request must carry WeChat's pay command type and not some other command type.
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, request.getIntExtra("_wxapi_command_type", 0));
        // The pay screen finishes as soon as the request goes out, before any answer arrives, so
        // the result below cannot come from this screen.
        assertTrue(screen.isFinishing());
        // WeChat answers the app's WXPayEntryActivity
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WeChatApp.answer(request, resp);
        assertEquals(expected("SUCCESS"), payResult());
    }

    @Test
    public void orderRefusedByServerReportsFail() throws Exception {
        // With an empty app key the order request fails, and the game gets FAILED instead of a
        // channel's answer.
        PDManager.getInstance().getPdInfo().setAppKey("");
        view("pd_sdk_pay_alipay").performClick();
        assertEquals(expected("FAILED"), payResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alipayResultRules() throws Exception {
        // 9000 is the paid Alipay stand-in's answer above
        String[][] cases = {{"8000", "SUCCESS"}, {"6001", "FAILED"}};
        for (String[] c : cases) {
            // Message what=1 with the raw result string is the form the screen's handler parses;
            // the memo holds a semicolon and nested braces, checking that resultStatus is still
            // read correctly.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "resultStatus={" + c[0] + "};memo={a;b={c}};result={}";
            // Each case posts straight to the screen's handler, bypassing PayTask; each case must
            // add exactly one pay result: 8000 gives SUCCESS and 6001 gives FAILED.
            screen.handler.sendMessage(msg);
            assertEquals(expected(c[1]), payResult());
        }
    }
}
