/*
 * Parses the reply of the float-ball check and either passes its "data" array on as JSON text or
 * reports a failure to a TypedCallback.
 */
package com.obvanix.pd.request;

import com.android.volley.Response;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApiArrayListener implements Response.Listener<String> {
    final AccountApi.TypedCallback callback;

    AccountApiArrayListener(AccountApi.TypedCallback callback) {
        this.callback = callback;
    }

    public void onResponse(String s) {
        try {
            PDLog.d("Response:" + s);
            JSONObject jsonObjectTem = new JSONObject(s);
            int resultStatus = jsonObjectTem.getInt("success");
            if (resultStatus == 1) {
                JSONArray jsonArray = jsonObjectTem.getJSONArray("data");
                String json = jsonArray.toString();
                callback.onSuccess(200, json);
            } else {
                // The server answered but did not report success, so the code stays 200 and no
                // data is passed.
                callback.onFailed(200, "请求解析失败",null);
            }
        } catch (Exception e) {
            // Non-JSON text, a missing key, or a "data" value that isn't an array ends up here as
            // 404, and no toast is shown.
            callback.onFailed(404, "请求失败请稍后再试",null);
            PDLog.e(e);
        }
    }
}
