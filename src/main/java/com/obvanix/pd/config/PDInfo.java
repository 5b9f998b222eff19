/*
 * Plain settings bean that the game fills before PDManager.init; other classes read it back
 * through PDManager.getInstance().getPdInfo(), as PDHttpEndpoints.init and WeiboShareActivity do.
 */
package com.obvanix.pd.config;

/**
 * Settings the game hands to PDManager.init: app key, debug switch, share keys and screen flags.
 */
public class PDInfo {

	private String appKey;

	/**
	 * When true, PDHttpEndpoints.init reads the debug account and centre hosts from
	 * common.properties instead of the release hosts.
	 */
	private boolean debugMoudle;

	private String qqKey;

	private String wxKey;

	/**
	 * WeiboShareActivity passes this key to WeiboShareSDK.createWeiboAPI, so a Weibo share needs
	 * it set.
	 */
	private String sinaWeiboKey;

	/** 横屏 */
	private boolean screenlandscape;

	/** 标题显示文字而不是图片 */
	private boolean bshowTextTitle;

	/** 已登录的帐号下次打开时自动登录 */
	private boolean bAutoLogin = true;

	/**
	 * Set and read here as a plain string; this class does not check or change its value.
	 */
	private String channelId;

	private String floatwindow_webUrl;

	/**
	 * Nothing here checks the key; a game that never calls setAppKey gets null back.
	 */
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean getDebugMoudle() {
		return debugMoudle;
	}

	public void setDebugMoudle(boolean debugMoudle) {
		this.debugMoudle = debugMoudle;
	}

	public String getQqKey() {
		return qqKey;
	}

	public void setQqKey(String qqKey) {
		this.qqKey = qqKey;
	}

	public String getWxKey() {
		return wxKey;
	}

	public void setWxKey(String wxKey) {
		this.wxKey = wxKey;
	}

	public String getSinaWeiboKey() {
		return sinaWeiboKey;
	}

	public void setSinaWeiboKey(String sinaWeiboKey) {
		this.sinaWeiboKey = sinaWeiboKey;
	}

	public boolean isScreenlandscape() {
		return screenlandscape;
	}

	public void setScreenlandscape(boolean screenlandscape) {
		this.screenlandscape = screenlandscape;
	}

	public boolean isBshowTextTitle() {
		return bshowTextTitle;
	}

	public void setBshowTextTitle(boolean bshowTextTitle) {
		this.bshowTextTitle = bshowTextTitle;
	}

	public boolean isbAutoLogin() {
		return bAutoLogin;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getFloatwindow_webUrl() {
		return floatwindow_webUrl;
	}
}
