/*
 * Feeds raw JSON strings to ChannelAccessImpl's onCommonResult and records what reaches the game
 * callback set in PlatformCallbackHandle. setUp installs the recorder and runs channel.init on a
 * bare activity, which puts the init entry at the head of results. The pay, exit, products and
 * share callbacks record nothing, so only init, login and logout entries can appear, in the order
 * the codes are handled.
 */
package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The state codes of PDManager's results as ChannelAccessImpl hands them to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAccessImplTest {

    private final List<String> results = new ArrayList<String>();
    /**
     * init must run before any onCommonResult so the init entry heads the list.
     */
    private final ChannelAccessImpl channel = new ChannelAccessImpl();
    private Activity activity;

    @Before
    public void setUp() {
        PlatformCallbackHandle.setGameCallback(new OnGameHandleCallback() {
            public void onInitResult(Result result) {
                results.add("init " + result);
            }

            public void onLoginResult(Result result, Bundle data) {
                // Token, oid, channel_id and isdebug are all read from the bundle, so a missing
                // key shows up as "null" in the entry.
                results.add("login " + result + " " + data.getString("token") + " " + data.getString("oid")
                        + " " + data.getString("channel_id") + " " + data.getString("isdebug"));
            }

            public void onLogoutResult(Result result) {
                results.add("logout " + result);
            }

            public void onPayResult(Result result, String gameUid, String orderId, GoodsItem goods) {
            }

            public void onExitResult(Result result) {
            }

            public void onProductsListResult(Result result, String goodsList) {
            }

            public void onShareResult(Result result, String msg) {
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel.init(activity, new PlatformConfig(activity));
    }

    /** The codes the other tests do not reach: the login data, logout failure, codes to ignore. */
    @Test
    public void loginDataLogoutFailureAndIgnoredCodes() {
        // State 102 reaches the game as token t1 and oid u1 with channel_id 2010011001 and isdebug
        // 1, and 105 as a failed logout; 106 and text that is not JSON must add nothing.
        channel.onCommonResult("{\"state_code\":102,\"token\":\"t1\",\"userid\":\"u1\"}");
        channel.onCommonResult("{\"state_code\":105}");
        channel.onCommonResult("{\"state_code\":106}");
        channel.onCommonResult("not json");
        assertEquals(Arrays.asList("init SUCCESS", "login SUCCESS t1 u1 2010011001 1", "logout FAILED"), results);
        // the float ball's pop check sends it as channelid
        assertEquals("2010011001", com.obvanix.pd.PDManager.getInstance().getPdInfo().getChannelId());
    }
}
