/*
 * Reports a Volley error to a TypedCallback as onFailed(404, error text, null), with no logging
 * and no toast, unlike the other error listeners in this package.
 */
package com.obvanix.pd.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AccountApiErrorListener implements Response.ErrorListener {
    final AccountApi.TypedCallback callback;

    AccountApiErrorListener(AccountApi.TypedCallback callback) {
        this.callback = callback;
    }

    public void onErrorResponse(VolleyError volleyError) {
        callback.onFailed(404, volleyError.toString(),null);
    }
}
