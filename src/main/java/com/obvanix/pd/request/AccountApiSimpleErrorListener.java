/*
 * Logs a Volley error and reports it to a TypedCallback as onFailed(404, error text, null) without
 * a toast. checkPopWindows uses it, so the float-ball check fails without showing anything to the
 * user.
 */
package com.obvanix.pd.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.utils.LogUtils.PDLog;

final class AccountApiSimpleErrorListener implements Response.ErrorListener {
    final AccountApi.TypedCallback callback;

    AccountApiSimpleErrorListener(AccountApi.TypedCallback callback) {
        this.callback = callback;
    }

    public void onErrorResponse(VolleyError volleyError) {
        PDLog.e(volleyError);
        callback.onFailed(404, volleyError.toString(),null);
    }
}
