/*
 * Connects a game activity to PdPlatformService. onCreate initialises the service with this
 * activity as its result callback and then starts a login. Each lifecycle event is handled by the
 * framework first and then passed to the service. Every SDK callback becomes one line, which is
 * printed and appended to results.
 */
package com.obvanix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PdPlatformService;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's part in using the SDK: it creates PdPlatformService, initialises it and signs in,
 * forwards its lifecycle, and prints every result it is given (and keeps them in results).
 */
public class ExampleGameActivity extends Activity implements OnGameHandleCallback {

    /**
     * A single service per activity. It is public, so other code can call login, logout or pay on
     * it directly.
     */
    public final PdPlatformService service = new PdPlatformService();
    /**
     * Results are kept in the order they arrive. Nothing in this class removes entries.
     */
    public final List<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed twice: once as the Activity, and once as the OnGameHandleCallback
        // that receives every result below.
        service.init(this, true, this);
        service.login("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Like each lifecycle override here, super runs before the service sees the event.
        service.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        service.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        service.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        service.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        service.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        service.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        service.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        service.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        service.onSaveInstanceState(outState);
    }

    /**
     * Only the printed line carries the "game got: " prefix. The stored string starts with the
     * kind of result, so a prefix check such as startsWith("login") matches it.
     */
    private void print(String result) {
        System.out.println("game got: " + result);
        results.add(result);
    }

    @Override
    public void onInitResult(Result result) {
        print("init " + result);
    }

    @Override
    public void onLoginResult(Result result, Bundle data) {
        // The Bundle is read only on SUCCESS, giving "login <result> token=<token> oid=<oid>". Any
        // other result leaves data untouched.
        print("login " + result + (result == Result.SUCCESS
                ? " token=" + data.getString("token") + " oid=" + data.getString("oid") : ""));
    }

    @Override
    public void onLogoutResult(Result result) {
        print("logout " + result);
    }

    @Override
    public void onPayResult(Result result, String gameUid, String orderId, GoodsItem goods) {
        // goods.getGoodsId() is read for every result, so goods must be non-null on each pay
        // callback.
        print("pay " + result + " gameUid=" + gameUid + " orderId=" + orderId + " goods=" + goods.getGoodsId());
    }

    @Override
    public void onExitResult(Result result) {
        print("exit " + result);
    }

    @Override
    public void onProductsListResult(Result result, String goodsList) {
        print("products " + result + " " + goodsList);
    }

    @Override
    public void onShareResult(Result result, String msg) {
        print("share " + result + " " + msg);
    }
}
