/*
 * Handles WeChat OpenSDK results for both login and sharing, with the app key taken from
 * PDManager's info. An auth response becomes a login result through PDReflectResult.callBackLogin:
 * on success, the auth code is exchanged by AccountApi.loginWithOpenId, the returned open id and
 * token fetch the user's nickname, and the account is then saved in AccountDatabase. Each auth
 * outcome also posts a message with what = 2 to the handler of PDSDKMainActivity.instance, so that
 * instance and its handler must exist. Share responses go to the static PDShareCallback, and every
 * response ends by closing this activity.
 */
package com.obvanix.fengshen.wxapi;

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
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
    /**
     * Shared by all instances and set through setMypdShareCallback; it must be set before a share
     * response arrives, because onResp calls it directly.
     */
    private static PDShareCallback mypdShareCallback;
    private IWXAPI api;

    public static void setMypdShareCallback(PDShareCallback pdShareCallback) {
        mypdShareCallback = pdShareCallback;
    }

    /**
     * Instance getter over the static field, so it returns whatever was last set on the class.
     */
    public PDShareCallback getMypdShareCallback() {
        return mypdShareCallback;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            this.api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
            this.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // Reached when createWXAPI or handleIntent throws; api stays null only if createWXAPI
            // itself failed.
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent current, and handleIntent routes it to onReq or
        // onResp again.
        setIntent(intent);
        if (this.api != null) {
            this.api.handleIntent(intent, this);
        }
    }

    public void onReq(BaseReq baseReq) {
        // Every request type falls to default, so a request only closes the activity.
        switch (baseReq.getType()) {
            default:
                finish();
                return;
        }
    }

    public void onResp(BaseResp baseResp) {
        // Both the command type and the concrete class are checked before the cast to
        // SendAuth.Resp.
        if (ConstantsAPI.COMMAND_SENDAUTH == baseResp.getType() && (baseResp instanceof SendAuth.Resp)) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle bundle = new Bundle();
                    // A cancel is reported as a failed login carrying token "errorToken"; every
                    // failure path uses this bundle except the default case.
                    bundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    Message message = new Message();
                    // Every auth branch posts what = 2 to the SDK main activity's handler.
                    message.what = 2;
                    // notify the SDK main activity's handler
                    PDSDKMainActivity.instance.handler.sendMessage(message);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // loginWithOpenId exchanges the auth code from the response, with "weixin" as
                    // the platform name.
                    final String code = resp.code;
                    // exchange the auth code for an account, then fetch the WeChat nickname
                    AccountApi.loginWithOpenId(this, "weixin", code, new HttpApi.Callback() {
                        public void onLoginSuccess(int i, final ApiResponse apiResponse) {
                            PDLog.i("weixin open login success");
                            try {
                                // The response data must be a JSON object with string fields
                                // token, userid, open_id and open_token. A missing field makes
                                // getString throw, and the catch below reports that as a failed
                                // login.
                                JSONObject loginResult = new JSONObject(apiResponse.getData().toString());
                                final String token = loginResult.getString("token");
                                final String userId = loginResult.getString("userid");
                                String openId = loginResult.getString("open_id");
                                String openToken = loginResult.getString("open_token");
                                // open_id and open_token are used to fetch the WeChat profile;
                                // token and userid are held as finals so the nested callback can
                                // use them.
                                AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, openId, openToken, new HttpApi.Callback() {
                                    public void onNicknameSuccess(int i, JSONObject userInfo) {
                                        PDLog.i("weixin request nick success");
                                        try {
                                            String nickname = userInfo.getString("nickname");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", token);
                                            bundle.putString("userid", userId);
                                            // Success is reported before the account is saved
                                            // under "wechat_" plus the nickname, for example
                                            // "wechat_Sam" for the nickname "Sam".
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                            AccountDatabase.getInstance().saveAccount("wechat_" + nickname, token, userId, "ACCOUNT", "wx_acc_type");
                                        } catch (Exception e) {
                                            // A missing nickname field lands here and reports a
                                            // failed login with "errorToken".
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle2);
                                        }
                                    }

                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(int i, Object obj) {
                                        // The generic result arrives as an Object and is handled
                                        // as the user-info JSONObject.
                                        onNicknameSuccess(i, (JSONObject) obj);
                                    }

                                    public void onFailed(int i, String msg) {
                                        PDLog.e("weixin request nick failed " + i + " " + msg);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        // A failed profile request fails the whole login, even
                                        // though loginWithOpenId succeeded.
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    }
                                });
                            } catch (Exception e) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            }
                            // Posted once fetchWeChatUserInfo returns or parsing fails,
                            // independent of when the nickname callback runs.
                            Message message = new Message();
                            message.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(message);
                        }

                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int i, Object obj) {
                            // The generic result is treated as an ApiResponse and passed to
                            // onLoginSuccess.
                            onLoginSuccess(i, (ApiResponse) obj);
                        }

                        public void onFailed(int i, String msg) {
                            PDLog.e("weixin open login failed " + i + " " + msg);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            // A failed code exchange reports failure with "errorToken" and posts
                            // what = 2, like the cancel branch.
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            Message message = new Message();
                            message.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(message);
                        }
                    });
                    break;
                default:
                    // Any other auth code, such as auth denied, reports failure with an empty
                    // bundle, so no token key is set.
                    Bundle bundle2 = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle2);
                    Message message2 = new Message();
                    message2.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(message2);
                    break;
            }
        } else if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == baseResp.getType() && (baseResp instanceof SendMessageToWX.Resp)) {
            // Any other share code reports a failed share.
            switch (baseResp.errCode) {
                // Share codes map to callback codes: 0 for success, 2 for cancel, and 1 for denied
                // or any other failure.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }
        // finish() is called for every response, and in the login case it runs as soon as
        // loginWithOpenId returns, whatever its callbacks report later.
        finish();
    }
}
