/*
 * Handles results that WeChat returns for both login and sharing, through the WeChat Open SDK
 * built with the key from PDManager. A successful auth response starts a chain: loginWithOpenId
 * trades the code for a game account, fetchWeChatUserInfo asks for the nickname, the account is
 * saved and callBackLogin reports the outcome. Progress reaches PDSDKMainActivity.instance.handler
 * as Message codes 2, 3 and 4, so that activity must exist while a login is running. Share
 * responses go to the static PDShareCallback, and the login tokens are kept in instance fields for
 * the nested callbacks.
 */
package com.obvanix.hxsy.wxapi;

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
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static PDShareCallback mypdShareCallback;
    private IWXAPI api;
    /**
     * These fields are written in handleResponse from the server's login JSON. The nested
     * callbacks read them after that method has returned.
     */
    private String strToken, strUserid, strOpenId, strOpenToken;

    public static void setMypdShareCallback(PDShareCallback pdShareCallback) {
        WXEntryActivity.mypdShareCallback = pdShareCallback;
    }

    /**
     * The callback is static, so this returns the same value for every instance.
     */
    public PDShareCallback getMypdShareCallback() {
        return mypdShareCallback;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信sdk api
        try {
            // Here the key comes from PDManager. An exception while building the API or handling
            // the intent finishes the activity at once.
            api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        if (api != null)
            api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:

                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:

                break;
            default:
                break;
        }
        finish();
    }


    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        // Only a SendAuth response takes the login path, and the instanceof check guards the cast
        // on the next line.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) { // 微信登录
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;

            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    final String code = authResp.code;
                    // strOpenId holds the auth code only until handleResponse replaces it with the
                    // open_id from the server.
                    strOpenId = authResp.code;
                    // The auth code is sent under the type "weixin". The callback then reports
                    // through handleResponse on success or onFailed on failure.
                    AccountApi.loginWithOpenId(this, "weixin", code, new AccountApi.TypedCallback() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailed(int failType, String error, Object extraData) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            // The fail type picks the Message the main handler receives: 4 for
                            // 10112608, 3 for 10112609, and for any other type a failed login
                            // followed by 2.
                            switch (failType) {
                                case 10112608:
                                    msg.what = 4;
                                    // These fields hold values only if an earlier login on this
                                    // same instance reached handleResponse. Otherwise both are
                                    // null.
                                    data.putString("token", strToken);
                                    data.putString("userid", strUserid);
                                    msg.setData(data);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                case 10112609:
                                    msg.what = 3;
                                    try {
                                        // extraData must hold JSON with open_id and open_token.
                                        // Bad JSON or a missing key throws here.
                                        JSONObject jsonObj = new JSONObject(extraData.toString());
                                        data.putString("open_id", jsonObj.getString("open_id"));
                                        data.putString("open_token", jsonObj.getString("open_token"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析微信验证json异常");
                                        // This break leaves the switch, so a parse error sends no
                                        // message 3.
                                        break;
                                    }
                                    msg.setData(data);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                default:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("token", "errorToken");
                                    // The failed login is reported to the game before the handler
                                    // receives message 2.
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    msg.what = 2;
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(int i, Object object) {
                            // 游戏账号登录成功
                            handleResponse(i, (ApiResponse) object);
                        }

                        public void handleResponse(int code, ApiResponse response) {
                            PDLog.i("weixin open login success");
                            try {
                                // The login data must hold token, userid, open_id and open_token.
                                // A missing key jumps to the catch below, which reports a failed
                                // login.
                                String strResponse = response.getData().toString();
                                JSONObject jsonObj = new JSONObject(strResponse);
                                strToken = jsonObj.getString("token");
                                strUserid = jsonObj.getString("userid");
                                strOpenId = jsonObj.getString("open_id");
                                strOpenToken = jsonObj.getString("open_token");
                                // The user-info request takes the open id and token just read,
                                // with PDSDKMainActivity.instance as its context.
                                AccountApi.fetchWeChatUserInfo(PDSDKMainActivity.instance, strOpenId, strOpenToken, new AccountApi.TypedCallback() { // 第三方接口调用，获取用户信息
                                            public void handleNickResponse(int code, JSONObject response) {
                                                PDLog.i("weixin request nick success");

                                                try {
                                                    // A reply without a nickname throws into the catch
                                                    // below, so callBackLogin reports failure even
                                                    // though the account login itself succeeded.
                                                    String strNick = response.getString("nickname");

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("token", strToken);
                                                    bundle.putString("userid", strUserid);
                                                    // The account is saved before callBackLogin, so an
                                                    // exception while saving reports only the failure
                                                    // below.
                                                    AccountDatabase.getInstance().saveAccount("wechat_" + strNick, strToken, strUserid, "ACCOUNT", "wx_acc_type");
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                                } catch (Exception e) {
                                                    //登录失败
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("token", "errorToken");
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                                }
                                            }

                                            @Override
                                            public void onFailed(int failType, String error, Object extraData) {
                                                // Failing to fetch the nickname also reports a
                                                // failed login, and no account is saved.
                                                PDLog.e("weixin request nick failed " + failType + " " + error);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            // The response is cast to JSONObject before
                                            // handleNickResponse reads the nickname from it.
                                            public void onSuccess(int code, Object response) {
                                                handleNickResponse(code, (JSONObject) response);
                                            }
                                        }
                                );
                            } catch (Exception e1) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e1);
                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            }
                            // Message 2 is sent as soon as fetchWeChatUserInfo returns or the
                            // parse fails. It is not tied to the nickname result.
                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);

                        }
                    });
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    // A cancelled login sends the same errorToken bundle as the other failures,
                    // then message 2.
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    Message msg = new Message();
                    msg.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                    break;
                }
                default: {
                    // Any other error code reports failure with an empty bundle, with no
                    // errorToken.
                    Bundle bundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    Message msg = new Message();
                    msg.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                    break;
                }
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp) {
            // Share results map to 0 for success, 2 for cancel and 1 for denied or any other
            // failure.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = 0;
                    mypdShareCallback.onComplete(result, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = 2;
                    mypdShareCallback.onCancel(result, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = 1;
                    mypdShareCallback.onError(result, "分享拒绝");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }
        // finish runs as soon as the login request has been started. The login callbacks report
        // through PDSDKMainActivity and PDReflectResult, not through this activity's views.
        finish();
    }
}
