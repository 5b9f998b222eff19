/*
 * Wraps the game-side platform handle so that the game can drive login, pay, logout, exit,
 * sharing, notifications and lifecycle events through one object. `init` stores the activity and
 * callback and initialises `PlatformGame`'s handle. Every call that uses `main_activity` depends
 * on that stored activity, so `init` must run first. Account, payment, exit and survey calls are
 * posted to the UI thread with `runOnUiThread`; the others run on the caller's thread. Lifecycle
 * events go to `PlatformGame.getGameLifeCycle()`, and the rest go to `getGameHandle()`.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;

public class PdPlatformService implements PdPlatformServiceInterface {
    /**
     * Set only by `init`; before that it is null, and any method that dereferences it throws
     * `NullPointerException`.
     */
    private Activity main_activity;
    private OnGameHandleCallback game_callback;
    private PlatformConfigAble mPlatformConfig;
    private String loginCustomparams = "";
    private String logoutCustomparams = "";

    @Override
    public void init(Activity activity, boolean log, OnGameHandleCallback gameCallback) {
        main_activity = activity;
        game_callback = gameCallback;
        PlatformGame.getGameHandle().init(activity, log, gameCallback);
    }

    @Override
    public void login(String customParams) {
        loginCustomparams = customParams;

        // The event log sits in its own try so that a logging failure is printed and the login
        // still proceeds.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "5", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handle is always asked with auto set to true, whatever `customParams` holds.
                PlatformGame.getGameHandle().login(main_activity, true);
            }
        });
    }

    @Override
    public void gameStarted(String strRole, String strGameUid, String RoleLevel, String ServerId, String ServerName, String RoleName, int Balance, String PartyName, int VipLevel, String PushInfo, Long RoleCreateTime) {
        GameInfo gameInfo = new GameInfo();
        // The role name is stored through `setGameName`, not a role-name setter; any code that
        // reads this `GameInfo` must look for it there.
        gameInfo.setRoleId(strRole)
                .setGameUid(strGameUid)
                .setRoleLevel(RoleLevel)
                .setServerId(ServerId)
                .setServerName(ServerName)
                .setGameName(RoleName)
                .setBalance(Balance)
                .setPartyName(PartyName)
                .setVipLevel(VipLevel)
                .setRolecreatetime(RoleCreateTime)
                .setPushInfo(PushInfo);
        PlatformGame.getGameHandle().gameStarted(main_activity, gameInfo);
    }

    @Override
    public void getProductsList() {
        PlatformGame.getGameHandle().goodsData(main_activity);
    }

    @Override
    public void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customparams) {
        // The int quantity becomes a string, for example 3 becomes "3". The `Goods` is built on
        // the caller's thread and the final reference is handed to the UI-thread task.
        final Goods mgoods = new Goods(goodsName, String.valueOf(goodsNumber)
                , goodsId, goodsRegisterId, goodsPrice);
        mgoods.setGoodsDescribe(goodsDescribe);
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // `customparams` is captured by the anonymous `Runnable`, so it must not be
                // reassigned in this method.
                PlatformGame.getGameHandle().pay(main_activity, mgoods, customparams);
            }
        });
    }

    @Override
    public void logout(String customParams) {
        logoutCustomparams = customParams;
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().logout(main_activity);
            }
        });
    }

    @Override
    public void exit() {
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().exit(main_activity);
            }
        });
    }

    @Override
    public String GetDeviceID() {
        return SystemUtils.getDeviceId(main_activity);
    }

    @Override
    public void printGameEventLog(String eventID, String remark) {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventID, remark);
    }

    @Override
    public void showUserCenter(boolean show) {
        // The coordinates are fixed at 0,0, so `show` is the only value the caller controls.
        PlatformGame.getGameHandle().floatWindow(main_activity, show, 0, 0);
    }

    @Override
    public String doSetExtData(String data, String type) {

        // Never returns null: a null result from the handle becomes an empty string. The data is
        // handed on once.
        String result = PlatformGame.getGameHandle().doSetExtData(main_activity, data, type);
        return result != null ? result : "";
    }

    @Override
    public void clearLocalNotifications() {
        PlatformGame.getGameHandle().clearLocalNotifications(main_activity);

    }

    @Override
    public void addLocalNotification(String Title, String Content, String Date, String Hour, String Min) {
        // The five values go in as strings under fixed keys, unparsed. Any checking of date or
        // time format is left to the handle.
        Bundle PushInfo = new Bundle();

        PushInfo.putString("Title", Title);
        PushInfo.putString("Content", Content);
        PushInfo.putString("Date", Date);
        PushInfo.putString("Hour", Hour);
        PushInfo.putString("Min", Min);
        PlatformGame.getGameHandle().addLocalNotification(main_activity, PushInfo);
    }


    @Override
    public void onStart(Activity activity) {
        // The lifecycle forwards use the activity they are given, not `main_activity`, and need no
        // prior `init`.
        PlatformGame.getGameLifeCycle().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        PlatformGame.getGameLifeCycle().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        PlatformGame.getGameLifeCycle().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        PlatformGame.getGameLifeCycle().onStop(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        PlatformGame.getGameLifeCycle().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformGame.getGameLifeCycle().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity activity) {
        PlatformGame.getGameLifeCycle().onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PlatformGame.getGameLifeCycle().onNewIntent(intent);
    }

    @Override
    public String getPushToken() {
        return PlatformGame.getGameHandle().getPushToken(main_activity);
    }

    @Override
    public void WebInvestigation() {
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the survey class cannot be loaded or started, the exception is printed and
                // nothing opens; the game gets no callback either way.
                try {
                    // 通过反射获取问卷界面的类并启动
                    Class<?> questionActivity = Class
                            .forName("com.obvanix.sdk.channel.platform.ui.activity.QuestionActivity");
                    Intent intent = new Intent(main_activity, questionActivity);
                    main_activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void doShare(String data) {
        PlatformGame.getGameHandle().doShare(main_activity, data);
    }

    @Override
    public void callCustomerService(Activity activity) {
        // The `activity` argument is ignored here and in the methods below, which always pass
        // `main_activity`.
        PlatformGame.getGameHandle().callCustomerService(main_activity)
        ;
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformGame.getGameHandle().callCustomerServiceWeb(main_activity)
        ;
    }

    @Override
    public String getChannelID(Activity activity) {
        return   PlatformGame.getGameHandle().getChannelID(main_activity);
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int api) {
        // The handle's result is returned as a boxed `Boolean`.
        return   PlatformGame.getGameHandle().getApiAvailable(main_activity,api);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformGame.getGameLifeCycle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PlatformGame.getGameLifeCycle().onSaveInstanceState(outState);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String data) {
        PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(main_activity,data);
    }

    @Override
    public void doQQVIP(Activity activity) {
        PlatformGame.getGameHandle().doQQVIP(main_activity);

    }
}
