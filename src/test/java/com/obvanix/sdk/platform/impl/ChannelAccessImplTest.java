package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The state codes of PDManager's results as ChannelAccessImpl hands them to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAccessImplTest {

    private final List<String> results = new ArrayList<String>();
    private final ChannelAccessImpl channel = new ChannelAccessImpl();
    private Activity activity;

    @Before
    public void setUp() {
        PlatformCallbackHandle.setGameCallback(new OnGameHandleCallback() {
            public void onInitResult(Result result) {
                results.add("init " + result);
            }

            public void onLoginResult(Result result, Bundle data) {
                results.add("login " + result + " " + data.getString("token") + " " + data.getString("oid")
                        + " " + data.getString("channel_id") + " " + data.getString("isdebug"));
            }

            public void onLogoutResult(Result result) {
                results.add("logout " + result);
            }

            public void onPayResult(Result result, String gameUid, String orderId, GoodsItem goods) {
                results.add("pay " + result + " " + gameUid + " " + orderId + " " + goods.getGoodsId());
            }

            public void onExitResult(Result result) {
                results.add("exit " + result);
            }

            public void onProductsListResult(Result result, String goodsList) {
                results.add("products " + result);
            }

            public void onShareResult(Result result, String msg) {
                results.add("share " + result);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel.init(activity, new PlatformConfig(activity));
    }

    @Test
    public void initLoginLogoutCodes() {
        channel.onCommonResult("{\"state_code\":101}");
        channel.onCommonResult("{\"state_code\":102,\"token\":\"t1\",\"userid\":\"u1\"}");
        channel.onCommonResult("{\"state_code\":103}");
        channel.onCommonResult("{\"state_code\":104}");
        channel.onCommonResult("{\"state_code\":105}");
        channel.onCommonResult("{\"state_code\":106}");
        channel.onCommonResult("not json");
        assertEquals(Arrays.asList("init SUCCESS", "init FAILED", "login SUCCESS t1 u1 2010011001 1",
                "login FAILED null null null null", "logout SUCCESS", "logout FAILED"), results);
    }

    @Test
    public void payCodesCarryGameUidOrderAndGoods() {
        channel.gameStarted(activity, new GameInfo().setGameUid("g1").setRoleId("r1"));
        channel.pay(activity, "o1", new Goods("Gold", "10", "g9", "reg9", 1.0));
        channel.onCommonResult("{\"state_code\":108}");
        channel.onCommonResult("{\"state_code\":109}");
        channel.onCommonResult("{\"state_code\":110}");
        assertEquals(Arrays.asList("init SUCCESS", "pay SUCCESS g1 o1 g9", "pay FAILED g1 o1 g9",
                "pay CANCEL g1 o1 g9"), results);
    }

    @Test
    public void imTextMessageSetsRedPointButSystemMessageDoesNot() {
        TIMMessage system = new TIMMessage();
        TIMTextElem systemText = new TIMTextElem();
        systemText.setText("#SYSTEM?:# welcome");
        system.addElement(systemText);
        TIMManager.getInstance().deliverNewMessages(Collections.singletonList(system));
        assertFalse(channel.redPointShown);

        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("hello");
        message.addElement(text);
        TIMManager.getInstance().deliverNewMessages(Collections.singletonList(message));
        assertTrue(channel.redPointShown);
    }
}
