/*
 * Sends form POSTs and plain GETs through one lazily built Volley queue, and hands each string
 * reply or error to the caller's listeners. The queue is built from the application context, so a
 * short-lived Activity passed in is not kept by it. utf8post differs from post only in how the
 * reply bytes become text.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单 POST 和 GET(Volley StringRequest)。回调在主线程。
 */
public class AsyncHttpUtils {
	private static RequestQueue queue;

	/**
	 * synchronized so two first calls at once cannot build two queues.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	/** body 为 null 时不带表单；回复按其 Content-Type 的字符集解码 */
	public static void post(Context context, String url, final Map<String, String> body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley encodes this map as the form body.
				return body;
			}
		});
	}

	/** 不带表单的 GET；回复按其 Content-Type 的字符集解码 */
	public static void get(Context context, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		getQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
	}

	/** 同 post，但回复一律按 UTF-8 解码 */
	public static void utf8post(Context context, String url, final Map<String, String> body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return body;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Decodes the raw bytes as UTF-8 whatever charset the reply declares, and
					// keeps Volley's cache handling from the headers.
					return Response.success(new String(response.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// Java requires every platform to support UTF-8, so this fallback is not
					// expected to run.
					return super.parseNetworkResponse(response);
				}
			}
		});
	}
}
