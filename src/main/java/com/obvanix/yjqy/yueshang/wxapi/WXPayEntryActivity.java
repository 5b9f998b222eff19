/*
 * Handles the WeChat Pay result for this package: it reports the outcome through
 * PDReflectResult.callBackPay, shows a toast and finishes. An IWXAPI built from the key PDManager
 * holds receives each intent from onCreate or onNewIntent and calls onResp. No exception handling
 * wraps setup, so a failing key lookup escapes onCreate.
 */
package com.obvanix.yjqy.yueshang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // api needs no null check here, because onCreate either assigned it or threw before the
        // activity existed.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // The report, the toast and finish() run on the UI thread; any response type other than a
        // pay result just closes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 微信支付结果
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    // Code 0 is reported as success and -2 as cancel; anything else, e.g. -1, is
                    // reported as failure.
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        Toast.makeText(WXPayEntryActivity.this, "\u652f\u4ed8\u6210\u529f", Toast.LENGTH_SHORT).show();
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
                        Toast.makeText(WXPayEntryActivity.this, "\u652f\u4ed8\u53d6\u6d88", Toast.LENGTH_SHORT).show();
                    } else {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
                        Toast.makeText(WXPayEntryActivity.this, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
            }
        });
    }
}
