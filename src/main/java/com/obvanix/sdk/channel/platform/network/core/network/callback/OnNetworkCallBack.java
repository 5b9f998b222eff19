package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Receives the outcome of a NetworkPlatform request on the main thread. params are the url and
 * the form sent, flag names the request. onHandlerFinish follows either of the other two.
 */
public interface OnNetworkCallBack {

    /**
     * result is the reply body (a String) of an HTTP 2xx answer.
     */
    void onHandlerResult(Object[] params, HandleStatus flag, Object result);

    /**
     * httpErrorResult is the reply body of a non-2xx answer, null when no answer came.
     */
    void onHandlerError(Object[] params, HandleStatus flag, Object httpErrorResult, HandleError error);

    void onHandlerFinish(Object[] params, HandleStatus flag);
}
