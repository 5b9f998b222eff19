/*
 * Declares what the game layer needs from a channel: account actions, payment, the channel's own
 * pages and floating window, and each activity lifecycle event the game forwards. Only payHistory,
 * apiAvailable and doSetExtData return a value. The rest report their outcome later through
 * PlatformCallbackHandle.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * What a channel offers to the game layer. Results go back through PlatformCallbackHandle.
 */
public interface ChannelAccessible {

    /**
     * PlatformGame.init reports init failure when this throws, and then skips sharing and the
     * billing host check.
     */
    void init(Activity activity, PlatformConfig platformConfig);

    void login(Activity activity, boolean auto);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    /**
     * In PlatformGame, orderId is data.order_id of the billing server's CREATE_ORDER reply.
     */
    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    /**
     * PlatformGame.getApiAvailable hands this answer to the game unchanged.
     */
    boolean apiAvailable(int api);

    void switchUser(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void onNewIntent(Intent intent);

    void onStart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
