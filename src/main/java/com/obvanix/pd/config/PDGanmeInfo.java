/*
 * Every field is a plain getter and setter with no checks. Only serverName, rolename and partyName
 * start as empty strings. The other strings start null, and balance and vipLevel start at 0.
 * systemVersion and model are read from Build when the object is created and have no setters.
 */
package com.obvanix.pd.config;

import android.os.Build;

/**
 * The player's role and device facts that PDManager keeps and the web pages send on. The game
 * fills it through PDManager.updateUserInfo. The names the pages encode start empty, so a page
 * opened before the game has given them still loads.
 */
public class PDGanmeInfo {

	/**
	 * Null until the game sets it.
	 */
	private String serverId;

	private String serverName = "";

	private String roleId;

	private String roleLevel;

	private String rolename = "";

	/**
	 * Stays 0 until the game sets it.
	 */
	private int balance;

	private int vipLevel;

	private String partyName = "";

	private String pushInfo;

	private String channelOid;

	private String channelId;

	private String netState;

	private String gameUid;

	private String token;

	/**
	 * The Android release string is captured at creation and is read-only.
	 */
	private String systemVersion = Build.VERSION.RELEASE;

	/**
	 * The device model is captured at creation and is read-only.
	 */
	private String model = Build.MODEL;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRolename() {
		return rolename;
	}

	/**
	 * The setter stores any value, so passing null here replaces the empty default.
	 */
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getPushInfo() {
		return pushInfo;
	}

	public void setPushInfo(String pushInfo) {
		this.pushInfo = pushInfo;
	}

	public String getChannelOid() {
		return channelOid;
	}

	public void setChannelOid(String channelOid) {
		this.channelOid = channelOid;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getNetState() {
		return netState;
	}

	public void setNetState(String netState) {
		this.netState = netState;
	}

	public String getGameUid() {
		return gameUid;
	}

	public void setGameUid(String gameUid) {
		this.gameUid = gameUid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getModel() {
		return model;
	}
}
