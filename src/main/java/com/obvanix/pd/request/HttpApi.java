/*
 * Holds the callback contract and three static request helpers that the API classes in this
 * package build on. Each helper calls onStart, logs the URL, and sends an asynchronous request
 * through AsyncHttpUtils; its listener later turns the reply into onSuccess or onFailed. get
 * ignores the reply body, post requires the status/info/data format and wraps it in an
 * ApiResponse, and postUtf8 passes any JSON object through. An exception while sending the request
 * is caught and reported as onFailed(404, ...).
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class HttpApi {
	/**
	 * Implementers write the two-argument onFailed, onStart and onSuccess.
	 * AccountApi.TypedCallback switches which onFailed is abstract.
	 */
	public interface Callback<T> {
		void onFailed(int errorCode, String msg);

		/** A refusal from the server also hands over its data; plain callbacks drop it. */
		default void onFailed(int errorCode, String msg, Object data) {
			onFailed(errorCode, msg);
		}

		void onStart();

		void onSuccess(int statusCode, T t);
	}

	/**
	 * The reply body is dropped: any answer gives onSuccess(200, null) and a Volley error gives
	 * onFailed(404, error text), with no toast in either case.
	 */
	public static void get(Context context, String url, final Callback<ApiResponse> callback){
		try {
			callback.onStart();
			PDLog.d("URL:" + url);
			AsyncHttpUtils.get(context, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    callback.onSuccess(200, null);
                }
            }, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					callback.onFailed(404, volleyError.toString());
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404, "请求失败请稍后再试");
		}
	}

	public static void post(final Context context, String url, Map<String, String> body,
							final Callback<ApiResponse> callback) {
		try {
			callback.onStart();
			PDLog.d("URL:" + url);
			PDLog.d("BODY:" + body.toString());
			
			AsyncHttpUtils.post(context, url, body, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						PDLog.d("Response:" + s);
						JSONObject jsonObjectTem = new JSONObject(s);
						ApiResponse responseTem = new ApiResponse();
						
						responseTem.setStatus(jsonObjectTem.getInt("status"));
						responseTem.setInfo(jsonObjectTem.getInt("info"));
						responseTem.setData(jsonObjectTem.getJSONObject("data"));
						
						// Only status 1 is success. Any other status is reported with info as the
						// error code, and its text comes from
						// ResourceHelper.getErrorStringId(info).
						if (responseTem.getStatus() == 1) {
							callback.onSuccess(200, responseTem);
						} else {
							MessageUtils.showMessage(context,
									(String) context.getText(ResourceHelper.getErrorStringId(responseTem.getInfo())));
							callback.onFailed(responseTem.getInfo(),
									(String) context.getText(ResourceHelper.getErrorStringId(responseTem.getInfo())),
									responseTem.getData());
							PDLog.e(responseTem.getInfo());
						}
					} catch (Exception e) {
						callback.onFailed(404, "请求失败请稍后再试");
						MessageUtils.showMessage(context, "请求失败请稍后再试");
						PDLog.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					PDLog.e(volleyError);
					callback.onFailed(404, volleyError.toString());
					MessageUtils.showMessage(context, "请求失败请稍后再试");
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404, "请求失败请稍后再试");
			MessageUtils.showMessage(context, "请求失败请稍后再试");
		}
	}
	
	/**
	 * Works like post, but sends with AsyncHttpUtils.utf8post and has no status check: any JSON
	 * object goes to onSuccess as it is. AccountApi's WeChat and QQ fetches use it.
	 */
	public static void postUtf8(final Context context, String url, Map<String, String> body,
								final Callback<JSONObject> callback) {
		try {
			callback.onStart();
			PDLog.d("URL:" + url);
			PDLog.d("BODY:" + body.toString());
			
			AsyncHttpUtils.utf8post(context, url, body, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						PDLog.d("Response:" + s);
						JSONObject jsonObject = new JSONObject(s);
						callback.onSuccess(200, jsonObject);
					} catch (Exception e) {
						callback.onFailed(404, "请求失败请稍后再试");
						MessageUtils.showMessage(context, "请求失败请稍后再试");
						PDLog.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					PDLog.e(volleyError);
					callback.onFailed(404, volleyError.toString());
					MessageUtils.showMessage(context, "请求失败请稍后再试");
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404, "请求失败请稍后再试");
			MessageUtils.showMessage(context, "请求失败请稍后再试");
		}
	}

}
