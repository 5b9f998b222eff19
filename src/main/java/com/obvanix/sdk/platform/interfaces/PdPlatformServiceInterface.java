/*
 * Declares what a platform service must offer the game layer. It covers setup with an Activity, a
 * logging flag and a game callback, then account, payment, role reporting, notification, sharing
 * and device queries. It also has a group of methods shaped like Android Activity callbacks. The
 * interface holds no state, so call order and threading are left to each implementation.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public abstract interface PdPlatformServiceInterface {

    /**
     * The game callback passed here is the route results can take back to the game; the boolean
     * only says whether logging is wanted.
     */
    public abstract void init(Activity activity, boolean log, OnGameHandleCallback gameCallback);

    public abstract void exit();

    public abstract String getChannelID(Activity activity);

    public abstract void login(String customParams);

    public abstract void logout(String customParams);

    public abstract void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customParams);

    public abstract void callCustomerService(Activity activity);

    public abstract void callCustomerServiceWeb(Activity activity);

    /**
     * roleCreateTime is a boxed Long, so callers may pass null, unlike the primitive balance and
     * vipLevel.
     */
    public abstract void gameStarted(String roleId, String gameUid,
                                     String roleLevel, String serverId, String serverName,
                                     String roleName, int balance, String partyName,
                                     int vipLevel, String pushInfo, Long roleCreateTime);

    public abstract void printGameEventLog(String eventId, String remark);

    public abstract String GetDeviceID();

    public abstract void addLocalNotification(String title, String content, String date, String hour, String min);

    public abstract void clearLocalNotifications();

    public abstract void doShare(String shareContent);

    public abstract void doSaveImageToPhotoLibrary(Activity activity, String path);

    /**
     * This method and those down to onActivityResult match the Activity callbacks of the same
     * names and parameters, so a host Activity can forward each of its own callbacks one to one.
     */
    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract String doSetExtData(String data, String type);

    public abstract void doQQVIP(final Activity activity);

    public abstract void WebInvestigation();

    public abstract String getPushToken();

    /**
     * Returns a boxed Boolean, so null is a possible result and must be checked before unboxing.
     */
    public abstract Boolean getApiAvailable(Activity activity, final int apiId);

    public abstract void showUserCenter(boolean show);

    public abstract void getProductsList();
}
