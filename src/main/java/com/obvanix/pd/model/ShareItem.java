package com.obvanix.pd.model;

/**
 * One platform in the share chooser; its id is the view id of that platform (pd_share_wechat,
 * pd_share_wechatmoments or pd_share_sina).
 */
public class ShareItem {
	private final int id;

	public ShareItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
