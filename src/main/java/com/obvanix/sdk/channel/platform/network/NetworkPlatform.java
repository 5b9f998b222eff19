/*
 * Sends the three billing-server requests through one shared private path. That path drops null
 * form values, posts the form, and turns the outcome into exactly one onHandlerResult or
 * onHandlerError call, followed by onHandlerFinish. Each callback gets the same params array and
 * flag, so a caller that sends several requests can tell them apart.
 */
package com.obvanix.sdk.channel.platform.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Requests to the billing server, sent as form POSTs by AsyncHttpUtils; the callbacks come on the
 * main thread.
 */
public class NetworkPlatform {

    /**
     * Created when the class loads; the class holds no other state.
     */
    private static final NetworkPlatform sInstance = new NetworkPlatform();

    private NetworkPlatform() {
    }

    public static NetworkPlatform getInstance() {
        return sInstance;
    }

    /**
     * Checks that the billing host answers.
     */
    public void requestBillingConnect(String host, OnNetworkCallBack callBack) {
        // Sends no form; the url is the given host with the connect path appended.
        request(HandleStatus.BILLING_CONNECT, host + UrlParser.GET_BILLING_CONNECT, null, callBack);
    }

    public void requestCreateOrder(Map<String, String> form, OnNetworkCallBack callBack) {
        request(HandleStatus.CREATE_ORDER, UrlParser.getInstance().getGatewayURL(UrlParser.CREATE_ORDER_FROM_SERVER), form, callBack);
    }

    public void requestProductList(Map<String, String> form, OnNetworkCallBack callBack) {
        request(HandleStatus.PRODUCT_LIST, UrlParser.getInstance().getGatewayURL(UrlParser.PRODUCT_LIST), form, callBack);
    }

    private void request(final HandleStatus flag, String url, Map<String, String> form, final OnNetworkCallBack callBack) {
        // params holds the same map object, so the removal below also shows in params[1] when the
        // callback reads it.
        final Object[] params = new Object[]{url, form};
        if (form != null) {
            // Removing through the values view deletes whole entries. For example, a pay form
            // whose "custom" is null is posted without a "custom" key.
            form.values().removeAll(Collections.singleton(null)); // a value the game left out is not sent
        }
        AsyncHttpUtils.utf8post(MBIServiceManager.getContext(), url, form, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                callBack.onHandlerResult(params, flag, result);
                callBack.onHandlerFinish(params, flag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null networkResponse means no answer arrived, such as a timeout or no
                // connection, so no body is passed.
                if (error.networkResponse == null) {
                    callBack.onHandlerError(params, flag, null, HandleError.NETWORK_ERROR);
                } else {
                    // The error body is decoded as UTF-8 whatever charset the server declares.
                    callBack.onHandlerError(params, flag, new String(error.networkResponse.data, StandardCharsets.UTF_8), HandleError.HTTP_ERROR);
                }
                // Runs on the error path as well, so onHandlerFinish comes last in both cases.
                callBack.onHandlerFinish(params, flag);
            }
        });
    }
}
