/*
 * Passes each channel outcome straight on to the one game callback, which must be set before any
 * callBack method runs; PlatformGame.init sets it first. Login and logout also update the user id
 * and token that InstanceCore exposes. They do this before the game hears the result, so the
 * game's handler already reads the new values.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * Hands the channel's results to the game's callback (set at init). A successful login keeps
 * the user's token and id for InstanceCore; a successful logout drops them.
 */
public class PlatformCallbackHandle {

    private static OnGameHandleCallback sGameCallback;

    public static void setGameCallback(OnGameHandleCallback gameCallback) {
        sGameCallback = gameCallback;
    }

    public static void callBackInit(Result result) {
        sGameCallback.onInitResult(result);
    }

    /**
     * data carries "token" and "oid" on success.
     */
    public static void callBackLogin(Result result, Bundle data) {
        // The bundle is read only on success, so a failed or cancelled login may pass a null
        // bundle. On success, "token" and "oid" replace whatever an earlier login stored.
        if (result == Result.SUCCESS) {
            InstanceCore.sPdToken = data.getString("token");
            InstanceCore.sPdUid = data.getString("oid");
        }
        sGameCallback.onLoginResult(result, data);
    }

    public static void callBackLogout(Result result) {
        // A failed or cancelled logout leaves the stored id and token in place.
        if (result == Result.SUCCESS) {
            InstanceCore.sPdToken = null;
            InstanceCore.sPdUid = null;
        }
        sGameCallback.onLogoutResult(result);
    }

    /**
     * gameUid and goodsItem go back unchanged. When no order was made, PlatformGame passes a null
     * orderId.
     */
    public static void callBackPay(Result result, String gameUid, String orderId, GoodsItem goodsItem) {
        sGameCallback.onPayResult(result, gameUid, orderId, goodsItem);
    }

    public static void callBackExit(Result result) {
        sGameCallback.onExitResult(result);
    }

    public static void callBackProductsList(Result result, String goodsList) {
        sGameCallback.onProductsListResult(result, goodsList);
    }

    public static void callBackShare(Result result, String msg) {
        sGameCallback.onShareResult(result, msg);
    }
}
