/*
 * Receives the WeChat Open SDK's callbacks for login and share requests the app started earlier,
 * handles them, then closes itself. onCreate and onNewIntent pass the incoming intent to an IWXAPI
 * built from the key held by PDManager, and the SDK calls back onReq or onResp on this activity. A
 * successful login response carries a code that AccountApi.loginWithOpenId exchanges with the
 * server. A second request then fetches the nickname before the result goes to
 * PDReflectResult.callBackLogin and the account is stored in AccountDatabase. Share results go to
 * the static PDShareCallback set through setMypdShareCallback, and every login branch posts a
 * message with what = 2 to PDSDKMainActivity.instance.handler.
 */
package com.obvanix.fengshen.yueshang.wxapi;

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

    /**
     * Stays null when creation in onCreate throws, which is why onNewIntent checks it before use.
     */
    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Static, so a callback set before any instance exists is seen by whichever instance receives
     * the share response.
     */
    private static PDShareCallback mypdShareCallback;

    public static void setMypdShareCallback(PDShareCallback cb) {
        mypdShareCallback = cb;
    }

    /**
     * Instance accessor for the same static field, so every instance returns the same callback.
     */
    public PDShareCallback getMypdShareCallback() {
        return mypdShareCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        try {
            // If reading the key from PDManager or creating the API throws, the catch logs and
            // finishes, leaving api null.
            api = WXAPIFactory.createWXAPI(this, PDManager.getInstance()
                    .getPdInfo().getWxKey());
            // handleIntent reads the SDK data from the intent and dispatches it to this activity's
            // onReq or onResp.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls return this one rather than the one
        // that created the activity.
        setIntent(intent);

        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // The switch has only a default branch, so every incoming request just closes the activity
        // without being processed.
        switch (req.getType()) {
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 这里接收第三方应用 分享 或者登录的消息
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) {
            // The cast is backed by the instanceof check in the condition above.
            final SendAuth.Resp auth = (SendAuth.Resp) resp;
            switch (auth.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    // A user cancel is reported as a plain failure, with the placeholder token
                    // "errorToken".
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                    Message msg = new Message();
                    msg.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                    break;
                }
                case BaseResp.ErrCode.ERR_OK:
                    // Sends the one-time auth.code under provider "weixin". The server's data must
                    // be JSON with token, userid, open_id and open_token, which are read below.
                    AccountApi.loginWithOpenId(WXEntryActivity.this, "weixin", auth.code, new HttpApi.Callback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int code, final Object data) {
                            PDLog.i("weixin open login success");

                            ApiResponse response = (ApiResponse) data;
                            try {
                                // A missing key makes getString throw; for example, data without
                                // "open_token" lands in the catch below and reports a failure.
                                JSONObject jsonObject = new JSONObject(response.getData().toString());
                                final String token = jsonObject.getString("token");
                                final String userId = jsonObject.getString("userid");
                                String openId = jsonObject.getString("open_id");
                                String openToken = jsonObject.getString("open_token");

                                // Uses PDSDKMainActivity.instance as the context, not this
                                // activity, because this activity finishes at the end of onResp.
                                AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, openId, openToken, new HttpApi.Callback() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(int code, final Object data) {
                                        PDLog.i("weixin request nick success");

                                        // Here the result is cast to a JSONObject, whereas the
                                        // outer callback receives an ApiResponse.
                                        JSONObject wxResponse = (JSONObject) data;
                                        try {
                                            String nick = wxResponse.getString("nickname");

                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", token);
                                            bundle.putString("userid", userId);

                                            // Success is reported before the account is saved
                                            // under "wechat_" plus the nickname; for example,
                                            // nickname Amy gives "wechat_Amy".
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                            // save account
                                            AccountDatabase.getInstance().saveAccount("wechat_" + nick, token, userId,
                                                    "ACCOUNT", "wx_acc_type");

                                        } catch (Exception ex) {
                                            // 返回用户信息失败
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int statusCode, String errorMessage) {
                                        // A failed nickname request fails the whole login, even
                                        // though the server login itself succeeded.
                                        PDLog.e("weixin request nick failed " + statusCode + " " + errorMessage);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        // 这里 返回登陆结果给接入方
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

                            // Posted once the first request succeeds, whether or not JSON parsing
                            // works and without waiting for the nickname request.
                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(int statusCode, String errorMessage) {
                            PDLog.e("weixin open login failed " + statusCode + " " + errorMessage);

                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            // 这里 返回登陆结果给接入方
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);
                        }
                    });

                    break;
                default:
                    // Covers ERR_AUTH_DENIED and any other code; the bundle is left empty, with no
                    // "token" key, unlike the other failure branches.
                    Bundle bundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                    Message msg = new Message();
                    msg.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // mypdShareCallback must be set before a share result arrives. Codes other than the
            // three below report a failed share.
            switch (resp.errCode) {
                // Maps share results to codes: 0 for complete, 2 for cancel, and 1 for both denied
                // and other errors.
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }

        // Runs for every response, including types that match neither branch, so the activity
        // never stays open after a callback.
        finish();
    }

}
