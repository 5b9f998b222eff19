/*
 * Turns a Volley transport error into the plain Callback's two-argument onFailed(404, error text),
 * then shows the pd_sdk_error_connect_net text. Because the field is raw-typed, it accepts a
 * Callback of any type.
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

final class HttpApiConnectErrorListener implements Response.ErrorListener {
    final HttpApi.Callback callback;
    final Context context;

    HttpApiConnectErrorListener(HttpApi.Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void onErrorResponse(VolleyError volleyError) {
        PDLog.e(volleyError);
        callback.onFailed(404, volleyError.toString());
        MessageUtils.showMessage(context, context.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")));
    }
}
