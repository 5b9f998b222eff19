/*
 * Ignores the reply body and always reports onSuccess(200, null), so the callback learns only that
 * some reply arrived.
 */
package com.obvanix.pd.request;

import com.android.volley.Response;

final class AccountApiNoopListener implements Response.Listener<String> {
    final AccountApi.TypedCallback callback;

    AccountApiNoopListener(AccountApi.TypedCallback callback) {
        this.callback = callback;
    }

    public void onResponse(String s) {
        callback.onSuccess(200, null);
    }
}
