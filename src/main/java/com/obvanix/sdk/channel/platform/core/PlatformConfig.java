package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The channel's settings: the channel params of assets/common.properties and what the device
 * tells about itself.
 */
public class PlatformConfig {

    private static Context sContext;

    private final Context mContext;
    private final boolean mLandscape;

    /**
     * Called by PDBaseApplication before any activity starts; getChannelParam reads through this
     * context from then on.
     */
    public static void loadChannelParams(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The value of a channel param, or null when it is absent or empty. A JVM system property of
     * the same name takes the place of the assets value (this is how a run on a desktop JVM
     * points the debug_* urls at a server on a port of its own).
     */
    public static String getChannelParam(String key) {
        String value = System.getProperty(key);
        if (value == null && sContext != null) {
            value = PropertiesUtil.getCommPro(sContext, key);
        }
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The screen orientation is the one the game's activity has when the SDK is initialised.
     */
    public PlatformConfig(Activity activity) {
        mContext = activity.getApplicationContext();
        mLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The first IPv4 address of this device that is not loopback, or null when there is none.
     */
    public String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDeviceId() {
        return SystemUtils.getDeviceId(mContext);
    }

    /**
     * 1 in debug mode (the debug_* urls are used), 0 otherwise.
     */
    public int getDebugMode() {
        String debugMode = getChannelParam("debug_mode");
        return debugMode == null ? 0 : Integer.parseInt(debugMode.trim());
    }

    public String getChannelId() {
        return getChannelParam("channel_id");
    }

    public boolean isLandscape() {
        return mLandscape;
    }

    public String getAppKey() {
        return getChannelParam("app_key");
    }

    public String getPhoneSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }
}
