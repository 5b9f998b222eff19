/*
 * Passes any reply that parses as a JSON object to a plain Callback's onSuccess, with no status
 * check. Otherwise it calls onFailed(404, ...) and shows the connection-error toast.
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class HttpApiJsonListener implements Response.Listener<String> {
    final HttpApi.Callback callback;
    final Context context;

    HttpApiJsonListener(HttpApi.Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void onResponse(String s) {
        try {
            PDLog.d("Response:" + s);
            JSONObject jsonObjectTem = new JSONObject(s);
            // Because the field is raw, the JSONObject is passed without a type check. A callback
            // typed for something else throws ClassCastException, which the catch below reports as
            // onFailed(404, ...).
            callback.onSuccess(200, jsonObjectTem);
        } catch (Exception e) {
            callback.onFailed(404, "请求失败请稍后再试");
            MessageUtils.showMessage(context, context.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")));
            PDLog.e(e);
        }
    }
}
