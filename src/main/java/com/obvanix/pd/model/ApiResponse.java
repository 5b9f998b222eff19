/*
 * A plain holder for one server reply with no parsing or checks of its own; data stays null until
 * setData is called.
 */
package com.obvanix.pd.model;

import org.json.JSONObject;

/**
 * 帐号服务器的回复 {"status": int, "info": int, "data": {...}}；status 1 为成功，否则 info 为错误码。
 */
public class ApiResponse {
	private int status;
	private int info;
	private JSONObject data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getInfo() {
		return info;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
