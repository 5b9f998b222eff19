/*
 * Fills in the role fields it inherits from ChannelGameInfo. Each setter assigns one field and
 * returns this, so a game can build the whole record in one chained expression, such as new
 * GameInfo().setRoleId(r).setServerId(s). No setter checks its value, so whatever is passed is
 * stored as given.
 */
package com.obvanix.sdk.game.platform.bean;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;

/**
 * The role data the game reports; each setter returns this so the calls can be chained. The
 * channel reads it as a ChannelGameInfo.
 */
public class GameInfo extends ChannelGameInfo {

    public GameInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public GameInfo setGameUid(String gameUid) {
        this.gameUid = gameUid;
        return this;
    }

    public GameInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public GameInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public GameInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public GameInfo setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public GameInfo setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public GameInfo setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public GameInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    /**
     * Takes a boxed Long, so null can be stored here, unlike the int balance and vipLevel.
     */
    public GameInfo setRolecreatetime(Long rolecreatetime) {
        this.rolecreatetime = rolecreatetime;
        return this;
    }

    public GameInfo setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        return this;
    }
}
