/*
 * One singleton connects the game to its channel and to the billing server. init must run first,
 * since it stores the game callback and the config that most other methods read. goodsData and pay
 * post to the billing server through NetworkPlatform and answer through PlatformCallbackHandle.
 * pay also needs the role stored by gameStarted and the user id and token from login. Local
 * notifications are scheduled with AlarmManager, their request codes are kept in SharedPreferences
 * so they can be cleared later, and LocalNotificationReceiver shows them. The remaining calls and
 * lifecycle events are passed unchanged to mChannel.
 */
package com.obvanix.sdk.game.platform;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.share.PDShare;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.ui.activity.CustomServiceActivity;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The game layer between PdPlatformService and the channel (ChannelAccessImpl). getGameHandle()
 * serves the game's calls, getGameLifeCycle() its activity lifecycle; both are the one instance.
 * Results reach the game through PlatformCallbackHandle.
 */
public class PlatformGame {

    /**
     * Created when the class loads, so every caller shares one mChannel.
     */
    private static final PlatformGame sInstance = new PlatformGame();

    /** Where the request codes of the scheduled local notifications are kept, so clear finds them after a restart. */
    private static final String NOTIFICATION_PREFS = "pd_local_notifications";
    /**
     * The set of request codes is stored under this key as decimal strings.
     */
    private static final String NOTIFICATION_CODES = "codes";

    /**
     * One channel object for the life of the process; init and the lifecycle calls all reach this
     * same object.
     */
    private final ChannelAccessImpl mChannel = new ChannelAccessImpl();

    private PlatformGame() {
    }

    public static PlatformGame getGameHandle() {
        return sInstance;
    }

    /**
     * The same object as getGameHandle, offered under a second name for the lifecycle calls.
     */
    public static PlatformGame getGameLifeCycle() {
        return sInstance;
    }

    /**
     * Sets up the channel for this game: the game's callback, the event log, the config, the
     * channel itself (its result reaches the callback), sharing and the billing host check. A
     * channel param that the channel's init cannot do without (debug_mode, flag_show_text_title)
     * missing is reported as init failure. log is the game's wish for logging; the SDK's log
     * follows debug_mode.
     */
    public void init(Activity activity, boolean log, OnGameHandleCallback gameCallback) {
        // Set before anything else, because the failure path below calls callBackInit, which needs
        // the game callback.
        PlatformCallbackHandle.setGameCallback(gameCallback);
        // Must precede any billing request, since NetworkPlatform posts with
        // MBIServiceManager.getContext().
        MBIServiceManager.init(activity);
        PlatformConfig config = new PlatformConfig(activity);
        // Stored before the channel's init so that anything reading InstanceCore.getConfig during
        // init finds it.
        InstanceCore.setConfig(config);
        try {
            mChannel.init(activity, config);
        } catch (Exception e) {
            PDLog.e(e);
            // The return skips sharing and the billing host check, so a failed init leaves them
            // unset.
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }
        PDShare pdShare = new PDShare();
        pdShare.initshare(activity);
        PDManager.getInstance().setPdShare(pdShare);
        UrlParser.getInstance().initNetwork();
    }

    public void login(Activity activity, boolean auto) {
        mChannel.login(activity, auto);
    }

    public void logout(Activity activity) {
        mChannel.logout(activity);
    }

    public void exit(Activity activity) {
        mChannel.exit(activity);
    }

    public void gameStarted(Activity activity, GameInfo gameInfo) {
        // Storing GameInfo as a ChannelGameInfo means GameInfo is a subtype of it. A later call
        // replaces the stored role, and pay reads whichever role was stored last.
        InstanceCore.setGameInfo(gameInfo);
        mChannel.gameStarted(activity, gameInfo);
    }

    /**
     * Asks the billing server (PRODUCT_LIST) for the goods; the game receives them as the JSON
     * array data.goods of the reply.
     */
    public void goodsData(Activity activity) {
        // This is null until init has run.
        PlatformConfig config = InstanceCore.getConfig();
        Map<String, String> form = new HashMap<String, String>();
        form.put("appkey", config.getAppKey());
        form.put("device", config.getDeviceId());
        // A null value, such as a missing channel_id param, is dropped by NetworkPlatform rather
        // than sent.
        form.put("channel_id", config.getChannelId());
        NetworkPlatform.getInstance().requestProductList(form, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus flag, Object result) {
                try {
                    JSONObject reply = new JSONObject((String) result);
                    // Only status 1 counts. A missing status reads as 0 through optInt, so
                    // {"status":0} and {} both end in FAILED. For example,
                    // {"status":1,"data":{"goods":[...]}} passes the goods array as text.
                    if (reply.optInt("status") == 1) {
                        PlatformCallbackHandle.callBackProductsList(Result.SUCCESS,
                                reply.getJSONObject("data").getJSONArray("goods").toString());
                        return;
                    }
                } catch (Exception e) {
                    PDLog.e(e);
                }
                PlatformCallbackHandle.callBackProductsList(Result.FAILED, null);
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus flag, Object httpErrorResult, HandleError error) {
                // The error body and its kind are ignored; the game just gets FAILED with no list.
                PlatformCallbackHandle.callBackProductsList(Result.FAILED, null);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus flag) {
            }
        });
    }

    /**
     * Has the billing server create the order (CREATE_ORDER_FROM_SERVER) and hands its order id
     * with the goods to the channel's pay. gameStarted must have run: the order is made for that
     * role. If no order is made the game gets a pay failure without an order id.
     */
    public void pay(final Activity activity, final Goods goods, String customparams) {
        PlatformConfig config = InstanceCore.getConfig();
        // Captured now, so the failure callbacks below report this role's game uid even if
        // gameStarted runs again before the reply arrives.
        final ChannelGameInfo gameInfo = InstanceCore.getGameInfo();
        Map<String, String> form = new HashMap<String, String>();
        form.put("appkey", config.getAppKey());
        form.put("device", config.getDeviceId());
        form.put("userid", InstanceCore.getPd_uid());
        // When nobody is signed in these are null, and the form goes out without userid and token.
        form.put("token", InstanceCore.getPd_token());
        form.put("game_uid", gameInfo.getGameUid());
        form.put("role_id", gameInfo.getRoleId());
        form.put("server_id", gameInfo.getServerId());
        form.put("goods_id", goods.getGoodsId());
        form.put("goods_name", goods.getGoodsName());
        form.put("goods_number", goods.getGoodsNumber());
        form.put("goods_register_id", goods.getGoodsRegisterId());
        // For example, a price of 6 is sent as "6.0".
        form.put("goods_price", String.valueOf(goods.getGoodsPrice()));
        form.put("goods_describe", goods.getGoodsDescribe());
        // A null customparams means the form has no "custom" key at all.
        form.put("custom", customparams);
        NetworkPlatform.getInstance().requestCreateOrder(form, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus flag, Object result) {
                try {
                    JSONObject reply = new JSONObject((String) result);
                    if (reply.optInt("status") == 1) {
                        // On success no pay callback is sent from here; the channel's pay takes
                        // over. A missing data or order_id throws and ends in the failure below.
                        mChannel.pay(activity, reply.getJSONObject("data").getString("order_id"), goods);
                        return;
                    }
                } catch (Exception e) {
                    PDLog.e(e);
                }
                // This failure, and the one for a network or HTTP error, carries no order id
                // because none was made.
                PlatformCallbackHandle.callBackPay(Result.FAILED, gameInfo.getGameUid(), null, goods);
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus flag, Object httpErrorResult, HandleError error) {
                PlatformCallbackHandle.callBackPay(Result.FAILED, gameInfo.getGameUid(), null, goods);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus flag) {
            }
        });
    }

    public void floatWindow(Activity activity, boolean show, int x, int y) {
        mChannel.floatWindow(activity, show, x, y);
    }

    public String doSetExtData(Activity activity, String data, String type) {
        return mChannel.doSetExtData(activity, data, type);
    }

    /**
     * Schedules a notification with Title and Content at Date (yyyy-MM-dd), Hour and Min, local
     * time. LocalNotificationReceiver shows it when the alarm goes off.
     */
    public void addLocalNotification(Activity activity, Bundle pushInfo) {
        Calendar when = Calendar.getInstance();
        try {
            // The parsed date is local midnight, so seconds and milliseconds stay zero once the
            // hour and minute are set. A missing key gives null and throws, which is caught below.
            when.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(pushInfo.getString("Date")));
            // Calendar is lenient by default, so Hour "25" rolls over to 01:00 on the next day
            // instead of failing.
            when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pushInfo.getString("Hour").trim()));
            when.set(Calendar.MINUTE, Integer.parseInt(pushInfo.getString("Min").trim()));
        } catch (Exception e) {
            PDLog.e("addLocalNotification: bad date or time " + pushInfo);
            // Bad input schedules nothing and records nothing.
            return;
        }
        // The request code is whole minutes since the epoch. For example, 3,600,000 ms gives code
        // 60. Two notifications for the same minute share a code, so the later one replaces the
        // earlier one's title and content.
        int requestCode = (int) (when.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS);
        Intent intent = new Intent(activity, LocalNotificationReceiver.class)
                .putExtra(LocalNotificationReceiver.EXTRA_ID, requestCode)
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, pushInfo.getString("Title"))
                .putExtra(LocalNotificationReceiver.EXTRA_CONTENT, pushInfo.getString("Content"));
        // FLAG_UPDATE_CURRENT gives an existing PendingIntent with this code the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. set is inexact on newer Android, so delivery may come
        // somewhat late, and a time already past fires almost at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
        SharedPreferences prefs = activity.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        // The set from getStringSet must not be changed, so a copy is edited and written back.
        Set<String> codes = new HashSet<String>(prefs.getStringSet(NOTIFICATION_CODES, new HashSet<String>()));
        codes.add(String.valueOf(requestCode));
        prefs.edit().putStringSet(NOTIFICATION_CODES, codes).apply();
    }

    /**
     * Cancels every scheduled local notification and removes those already shown.
     */
    public void clearLocalNotifications(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = activity.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        // Each stored code rebuilds a PendingIntent that matches the scheduled one. Matching looks
        // at the request code and target component and ignores extras, so the intent needs no
        // extras here.
        for (String code : prefs.getStringSet(NOTIFICATION_CODES, new HashSet<String>())) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(code),
                    new Intent(activity, LocalNotificationReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The alarm is cancelled first, then the PendingIntent itself, so a matching alarm can
            // no longer fire.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // Once cleared, later calls find no codes until addLocalNotification records new ones.
        // cancelAll below removes every notification this app is showing, not only these.
        prefs.edit().remove(NOTIFICATION_CODES).apply();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The id the game server addresses this device's notifications by: the device id.
     */
    public String getPushToken(Activity activity) {
        // This is the same SystemUtils value that PlatformConfig.getDeviceId returns.
        return SystemUtils.getDeviceId(activity);
    }

    public void doShare(Activity activity, String data) {
        mChannel.doShare(activity, data);
    }

    public void callCustomerService(Activity activity) {
        // Two routes to customer service: the channel's own handling here, and the web page in the
        // method below.
        PlatformChannel.callCustomerService(activity);
    }

    public void callCustomerServiceWeb(Activity activity) {
        activity.startActivity(new Intent(activity, CustomServiceActivity.class));
    }

    public String getChannelID(Activity activity) {
        // Needs init to have run, since the config is read from InstanceCore.
        return InstanceCore.getConfig().getChannelId();
    }

    public Boolean getApiAvailable(Activity activity, int api) {
        // The channel's boolean is autoboxed, so a non-null Boolean is returned.
        return mChannel.apiAvailable(api);
    }

    /**
     * Copies the image file at path into the gallery (MediaStore, Pictures).
     */
    public void doSaveImageToPhotoLibrary(Activity activity, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // The gallery entry takes the file's own name, for example "shot.png".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type is guessed from the extension: "shot.png" gives "image/png", and an
        // unknown extension gives null.
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists from Android Q. On older versions the media store picks the
            // folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = activity.getContentResolver();
        try {
            InputStream in = new FileInputStream(file);
            // The row is added only after the source file opens, so a missing file leaves no empty
            // gallery entry.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = resolver.openOutputStream(uri);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            // Any failure is only logged, and the game is not told.
            PDLog.e(e);
        }
    }

    /**
     * This channel offers no QQ VIP page (getApiAvailable tells the game so): only logged.
     */
    public void doQQVIP(Activity activity) {
        PDLog.d("doQQVIP: not offered by this channel");
    }

    /**
     * Each lifecycle method passes the activity, or the intent, config or bundle, unchanged to the
     * channel. The game calls each one from its activity's matching callback.
     */
    public void onStart(Activity activity) {
        mChannel.onStart(activity);
    }

    public void onResume(Activity activity) {
        mChannel.onResume(activity);
    }

    public void onPause(Activity activity) {
        mChannel.onPause(activity);
    }

    public void onStop(Activity activity) {
        mChannel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mChannel.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        mChannel.onRestart(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        mChannel.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mChannel.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        mChannel.onSaveInstanceState(outState);
    }
}
