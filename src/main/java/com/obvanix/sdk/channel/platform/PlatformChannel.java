/*
 * Signs the current user in to the customer-service IM in two steps. It first posts the user's id,
 * token, app key, channel and device to the customer-service login URL; the reply's identifier and
 * usersig then go to the IM library's login. Every outcome is only logged, and nothing is returned
 * to the caller.
 */
package com.obvanix.sdk.channel.platform;

import android.app.Activity;

import com.obvanix.pd.request.HttpApi;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道通用功能: 客服IM
 */
public class PlatformChannel {

    /**
     * 向客服服务器(CS_LOGIN)取当前用户的IM账号和签名,再用它登录IM
     */
    public static void callCustomerService(final Activity activity) {
        // Both objects come from InstanceCore, so the channel must already be set up when this
        // runs.
        PlatformConfig config = InstanceCore.getConfig();
        ChannelGameInfo gameInfo = InstanceCore.getGameInfo();
        // 与客服页面一致: PD渠道用PD账号,其它渠道用游戏账号
        String csName = UrlParser.PD_CHANNEL_ID.equals(config.getChannelId())
                ? InstanceCore.getPd_uid() : gameInfo.getGameUid();
        // The body keys are the form fields the CS_LOGIN request sends.
        Map<String, String> body = new HashMap<String, String>();
        body.put("userid", csName);
        body.put("token", InstanceCore.getPd_token());
        body.put("appkey", config.getAppKey());
        body.put("channelId", config.getChannelId());
        body.put("device", config.getDeviceId());
        String url = UrlParser.getInstance().getCustomerServiceHost(UrlParser.CS_LOGIN);
        // The callback runs when the request ends; the method itself returns at once.
        HttpApi.postUtf8(activity, url, body, new HttpApi.Callback<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply counts as success only when status is 1; otherwise info holds the error
                // code that is logged.
                if (response.optInt("status") != 1) {
                    PDLog.e("客服登录失败: " + response.optInt("info"));
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    PDLog.e("客服登录返回无数据");
                    return;
                }
                // A missing identifier or usersig is sent as "", because optString gives an empty
                // string for an absent key.
                TIMManager.getInstance().login(data.optString("identifier"), data.optString("usersig"),
                        new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                PDLog.e("IM登录失败: " + code + " " + desc);
                            }

                            @Override
                            public void onSuccess() {
                                PDLog.d("IM登录成功");
                            }
                        });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // A failed request is logged only; there is no retry.
                PDLog.e("客服登录请求失败: " + msg);
            }
        });
    }
}
