package com.obvanix.sdk.channel.platform.network;

import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the billing server. Each runs on a worker thread and its callback on the main
 * thread. A form is sent as a UTF-8 form POST; without a form the request is a GET.
 */
public class NetworkPlatform {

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
        request(HandleStatus.BILLING_CONNECT, host + UrlParser.GET_BILLING_CONNECT, null, callBack);
    }

    public void requestCreateOrder(Map<String, String> form, OnNetworkCallBack callBack) {
        request(HandleStatus.CREATE_ORDER, UrlParser.getInstance().getGatewayURL(UrlParser.CREATE_ORDER_FROM_SERVER), form, callBack);
    }

    public void requestProductList(Map<String, String> form, OnNetworkCallBack callBack) {
        request(HandleStatus.PRODUCT_LIST, UrlParser.getInstance().getGatewayURL(UrlParser.PRODUCT_LIST), form, callBack);
    }

    private void request(final HandleStatus flag, final String url, final Map<String, String> form, final OnNetworkCallBack callBack) {
        final Object[] params = new Object[]{url, form};
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    if (form != null) {
                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, String> entry : form.entrySet()) {
                            if (entry.getValue() == null) {
                                continue;
                            }
                            if (sb.length() > 0) {
                                sb.append('&');
                            }
                            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(sb.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int status = code;
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status >= 200 && status < 300) {
                            callBack.onHandlerResult(params, flag, result);
                        } else if (status == -1) {
                            callBack.onHandlerError(params, flag, null, HandleError.NETWORK_ERROR);
                        } else {
                            callBack.onHandlerError(params, flag, result, HandleError.HTTP_ERROR);
                        }
                        callBack.onHandlerFinish(params, flag);
                    }
                });
            }
        }).start();
    }
}
