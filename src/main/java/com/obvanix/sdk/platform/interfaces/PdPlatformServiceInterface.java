package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public abstract interface PdPlatformServiceInterface {

    public abstract void init(Activity activity, boolean portrait, OnGameHandleCallback onGameHandleCallback);

    public abstract void exit();

    public abstract String getChannelID(Activity activity);

    public abstract void login(String password);

    public abstract void logout(String uid);

    public abstract void pay(String gameServerId, String gameUserId, int payMode, String payParams, String payDesc, double payAmount, String receipt);

    public abstract void callCustomerService(Activity activity);

    public abstract void callCustomerServiceWeb(Activity activity);

    public abstract void gameStarted(String uid, String gameServerId,
                                     String gameServer, String roleId, String rolename,
                                     String rolelevel, int rolecristal, String companyName,
                                     int vipLevel, String yearMonth, Long created_time);

    public abstract void printGameEventLog(String roleid, String level);

    public abstract String GetDeviceID();

    public abstract void addLocalNotification(String message, String title, String doString, String bar, String icon);

    public abstract void clearLocalNotifications();

    public abstract void doShare(String shareContent);

    public abstract void doSaveImageToPhotoLibrary(Activity activity, String path);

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

    public abstract String doSetExtData(String args, String roleId);

    public abstract void doQQVIP(final Activity activity);

    public abstract void WebInvestigation();

    public abstract String getPushToken();

    public abstract Boolean getApiAvailable(Activity activity, final int apiId);

    public abstract void showUserCenter(boolean logout);

    public abstract void getProductsList();
}
