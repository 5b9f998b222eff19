/*
 * Hands any reply that parses as a JSON object to a TypedCallback's onSuccess, with no status
 * check. Text that doesn't parse gives onFailed(404, ...) and the connection-error toast.
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class AccountApiJsonObjectListener implements Response.Listener<String> {
    final AccountApi.TypedCallback callback;
    final Context context;

    AccountApiJsonObjectListener(AccountApi.TypedCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void onResponse(String s) {
        try {
            PDLog.d("Response:" + s);
            JSONObject resJson=new JSONObject(s);
            // A refusing reply is still a JSON object, so deciding whether it means success is
            // left to the callback.
            callback.onSuccess(200, resJson);
        } catch (Exception e) {
            callback.onFailed(404, "请求失败请稍后再试",null);
            MessageUtils.showMessage(context, context.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")));
            PDLog.e(e);
        }
    }
}
