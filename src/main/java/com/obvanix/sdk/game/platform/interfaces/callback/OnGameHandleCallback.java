package com.obvanix.sdk.game.platform.interfaces.callback;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * Implemented by the game: receives the result of each call it made through PdPlatformService.
 */
public interface OnGameHandleCallback {

    void onInitResult(Result result);

    /**
     * On success data holds token, oid (the user id), userip, deviceid, isdebug, channel_id and
     * opcode.
     */
    void onLoginResult(Result result, Bundle data);

    void onLogoutResult(Result result);

    void onPayResult(Result result, String gameUid, String orderId, GoodsItem goods);

    void onExitResult(Result result);

    /**
     * goodsList is the billing server's goods as a JSON array; null on failure.
     */
    void onProductsListResult(Result result, String goodsList);

    /**
     * The result of doShare; msg is the share's own word on it.
     */
    void onShareResult(Result result, String msg);
}
