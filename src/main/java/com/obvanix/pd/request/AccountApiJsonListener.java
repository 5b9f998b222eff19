/*
 * Parses a status/info/data reply into an ApiResponse and reports it to a TypedCallback. It shows
 * the error text as a toast when the server refuses or when the reply can't be read.
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class AccountApiJsonListener implements Response.Listener<String> {
    final AccountApi.TypedCallback callback;
    final Context context;

    AccountApiJsonListener(AccountApi.TypedCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void onResponse(String s) {
        try {
            PDLog.d("Response:" + s);
            JSONObject jsonObjectTem = new JSONObject(s);
            ApiResponse responseTem = new ApiResponse();

            // All three keys are required: a missing key, a non-integer info, or a "data" value
            // that isn't an object throws and ends in the -2 branch, even when status is 1.
            responseTem.setStatus(jsonObjectTem.getInt("status"));
            responseTem.setInfo(jsonObjectTem.getInt("info"));
            responseTem.setData(jsonObjectTem.getJSONObject("data"));

            if (responseTem.getStatus() == 1) {
                callback.onSuccess(200, responseTem);
            } else {
                MessageUtils.showMessage(context, (String) context.getText(ResourceHelper.getErrorStringId(responseTem.getInfo())));
                // Example: {"status":0,"info":7,"data":{}} shows a toast, then calls onFailed(7,
                // the text for ResourceHelper.getErrorStringId(7), the data object {}).
                callback.onFailed(responseTem.getInfo(), (String) context.getText(ResourceHelper.getErrorStringId(responseTem.getInfo())),responseTem.getData());
                PDLog.e(responseTem.getInfo());
            }
        } catch (Exception e) {
            // An exception thrown from the callback's own onSuccess or onFailed also ends up here.
            callback.onFailed(-2, "解析Json异常",null);
            MessageUtils.showMessage(context, context.getString(ResourceHelper.getStringId("pd_sdk_getjson_error")));
            PDLog.e(e);
        }
    }
}
