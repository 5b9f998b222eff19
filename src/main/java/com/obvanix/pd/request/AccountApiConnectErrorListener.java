/*
 * Turns a Volley transport error into TypedCallback.onFailed(404, error text, null), then shows
 * the connection-error text looked up by resource name.
 */
package com.obvanix.pd.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

final class AccountApiConnectErrorListener implements Response.ErrorListener {
    final AccountApi.TypedCallback callback;
    final Context context;

    AccountApiConnectErrorListener(AccountApi.TypedCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void onErrorResponse(VolleyError volleyError) {
        PDLog.e(volleyError);
        callback.onFailed(404, volleyError.toString(),null);
        // The toast comes after the callback, so a callback that throws skips it. The text is the
        // string resource named pd_sdk_error_connect_net.
        MessageUtils.showMessage(context, context.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")));
    }
}
