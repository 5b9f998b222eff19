package com.obvanix.sdk.channel.platform.ui.application;

import android.app.Application;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The game's Application extends this one, so the channel params are loaded before any activity
 * starts (the WeChat entry activities read wx_key from them).
 */
public class PDBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PlatformConfig.loadChannelParams(this);
    }
}
