/*
 * Parses the share JSON once, in its constructor, into read-only fields.
 */
package com.obvanix.pd.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享内容：游戏经 doShare 传入的 JSON 字符串，键为 sharePlatform、shareType（PDShare 的
 * ST_* 平台与 PDshareType 类型值）、text、title、url、imagePath。缺少的文字键为空串。
 */
public class PDShareInfo {
	private int sharePlatform;
	private int shareType;
	private String text;
	private String title;
	private String url;
	private String imagePath;

	public PDShareInfo(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// getInt throws JSONException when sharePlatform or shareType is missing or not a number,
		// so the constructor fails; the text keys use optString and never fail.
		sharePlatform = json.getInt("sharePlatform");
		shareType = json.getInt("shareType");
		text = json.optString("text");
		title = json.optString("title");
		url = json.optString("url");
		imagePath = json.optString("imagePath");
	}

	public int getSharePlatform() {
		return sharePlatform;
	}

	public int getShareType() {
		return shareType;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImagePath() {
		return imagePath;
	}
}
