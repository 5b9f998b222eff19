package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;

/**
 * What the channel knows about the running game: its config (set at init), the role the game
 * has started, and the signed-in user (kept by PlatformCallbackHandle).
 */
public class InstanceCore {

    private static PlatformConfig sConfig;
    private static ChannelGameInfo sGameInfo;
    static String sPdUid;
    static String sPdToken;

    public static PlatformConfig getConfig() {
        return sConfig;
    }

    public static void setConfig(PlatformConfig config) {
        sConfig = config;
    }

    public static ChannelGameInfo getGameInfo() {
        return sGameInfo;
    }

    public static void setGameInfo(ChannelGameInfo gameInfo) {
        sGameInfo = gameInfo;
    }

    /**
     * The user id of the signed-in user, null when nobody is signed in.
     */
    public static String getPd_uid() {
        return sPdUid;
    }

    public static String getPd_token() {
        return sPdToken;
    }
}
