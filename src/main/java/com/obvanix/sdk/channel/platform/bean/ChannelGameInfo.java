package com.obvanix.sdk.channel.platform.bean;

import com.obvanix.sdk.channel.platform.core.InstanceCore;

/**
 * The role the game has started, as the channel reads it. The game fills it as GameInfo.
 */
public class ChannelGameInfo {
    protected String roleId;
    protected String gameUid;
    protected String roleLevel;
    protected String serverId;
    protected String serverName;
    protected String gameName;
    protected int balance;
    protected String partyName;
    protected int vipLevel;
    protected Long rolecreatetime;
    protected String pushInfo;

    public String getRoleId() {
        return roleId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getGameName() {
        return gameName;
    }

    public int getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    /**
     * The channel's id of the signed-in user.
     */
    public String getChannelOid() {
        return InstanceCore.getPd_uid();
    }

    /**
     * The channel's token of the signed-in user.
     */
    public String getToken() {
        return InstanceCore.getPd_token();
    }
}
