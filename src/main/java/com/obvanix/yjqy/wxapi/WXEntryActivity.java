/*
 * Receives WeChat OpenSDK results for login authorization and message sharing, then closes itself.
 * onCreate builds an IWXAPI with the WeChat app id held by PDManager and hands it the launching
 * intent, and the API calls back into onReq or onResp. A successful authorization code is
 * exchanged through AccountApi.loginWithOpenId for SDK credentials, and the WeChat profile is then
 * fetched. The outcome goes to PDReflectResult.callBackLogin, and every authorization path posts
 * message 2 to PDSDKMainActivity.instance.handler. Share outcomes go to a static PDShareCallback
 * that must be installed through setMypdShareCallback before a share result comes back.
 */
package com.obvanix.yjqy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;

    /**
     * Static, because WeChat starts a fresh instance of this Activity for each result, so the
     * value set before sharing must live outside any instance; onResp calls it without a null
     * check, so it must be set whenever a share response can arrive.
     */
    private static PDShareCallback mypdShareCallback;

    public static void setMypdShareCallback(PDShareCallback mypdShareCallback){
        WXEntryActivity.mypdShareCallback = mypdShareCallback;
    }
    public PDShareCallback getMypdShareCallback(){
        return mypdShareCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If reading the WeChat key from PDManager or building the API throws, the activity logs
        // and finishes with api still null.
        try {

            api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());

            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("\u5fae\u4fe1WXEntryActivity oncreate \u53c2\u6570\u9519\u8bef");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent; the null check skips intents
        // that arrive after onCreate failed to build the API.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * Requests started from WeChat are not handled; the activity just closes.
     */
    public void onReq(BaseReq req) {
        finish();
    }

    public void onResp(BaseResp resp) {

        //登录授权
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;

            switch (authResp.errCode) {
                // finish() at the end of onResp runs as soon as loginWithOpenId returns, so the
                // callbacks below may arrive after this activity is finishing.
                case BaseResp.ErrCode.ERR_OK:
                    //用授权 code 换取 sdk token
                    AccountApi.loginWithOpenId(this, "weixin", authResp.code, new HttpApi.Callback<ApiResponse>() {
                        @Override
                        public void onSuccess(int code, ApiResponse data) {
                            PDLog.i("weixin open login success");

                            try {
                                // The payload must hold token, userid, open_id and open_token; any
                                // missing key throws JSONException and lands in the catch below,
                                // which reports failure.
                                JSONObject openIdObj = new JSONObject(data.getData().toString());
                                final String token = openIdObj.getString("token");
                                final String userId = openIdObj.getString("userid");

                                String open_id = openIdObj.getString("open_id");
                                String open_token = openIdObj.getString("open_token");

                                // The profile request uses the SDK main activity as its context,
                                // not this one.
                                AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, open_id, open_token, new HttpApi.Callback<JSONObject>() {
                                    @Override
                                    public void onSuccess(int code, JSONObject data) {
                                        PDLog.i("weixin request nick success");

                                        try {
                                            // The nickname is read before anything is reported, so
                                            // a profile without one gives a single failure; on
                                            // success the account is saved as wechat_ plus the
                                            // nickname, e.g. nickname Lee becomes wechat_Lee.
                                            String nick = data.getString("nickname");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", token);
                                            bundle.putString("userid", userId);
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);
                                            AccountDatabase.getInstance().saveAccount("wechat_" + nick, token, userId, "ACCOUNT", "wx_acc_type");
                                        } catch (Exception e) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFailed(int code, String msg) {
                                        // Login is reported as failed here even though the token
                                        // exchange itself succeeded.
                                        PDLog.e("weixin request nick failed " + code + " " + msg);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);
                                    }
                                });

                            } catch (Exception e) {
                                PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
                                PDLog.e(e);

                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);
                            }

                            // Posted right after the profile request is started, or after a JSON
                            // failure, not from the profile callbacks, so message 2 can reach the
                            // handler before the final login result.
                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            PDLog.e("weixin open login failed " + code + " " + msg);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle);

                            Message message = new Message();
                            message.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(message);
                        }
                    });
                    break;
                // A user cancel is reported as a plain failure with the errorToken marker, the
                // same code a server failure gets.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle1);
                    Message message1 = new Message();
                    message1.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(message1);
                    break;
                // Any other code, such as authorization denied, reports failure with an empty
                // bundle, so no token key is present at all.
                default:
                    Bundle bundle2 = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,bundle2);
                    Message message2 = new Message();
                    message2.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(message2);

                    break;
            }

        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // The mapping is 0 to onComplete(0), -2 to onCancel(2), and -4 and every other code to
            // onError(1); e.g. -3 falls into the default case.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK://0
                    mypdShareCallback.onComplete(0,"\u5206\u4eab\u6210\u529f");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://-2
                    mypdShareCallback.onCancel(2,"\u5206\u4eab\u53d6\u6d88");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED://-4
                    mypdShareCallback.onError(1, "\u5206\u4eab\u62d2\u7edd");
                    break;
                default:
                    mypdShareCallback.onError(1, "\u5206\u4eab\u5931\u8d25");
                    break;
            }
        }
        // Runs for every response type, whether or not it matched a branch above.
        finish();
    }
}
