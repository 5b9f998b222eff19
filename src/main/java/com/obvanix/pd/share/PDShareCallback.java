package com.obvanix.pd.share;

/**
 * 分享结果回调：WeChat 与 Weibo 的分享结果都经由它交给接入方。
 * code 为 0 成功，2 取消，1 拒绝或失败（WeChat 发送失败为 2，见 PDShare）。
 */
public interface PDShareCallback {
	void onComplete(int code, String msg);

	void onCancel(int code, String msg);

	void onError(int code, String msg);
}
