/*
 * The payment dialog reads a PDPayItem from its arguments and shows the goods name and a
 * two-decimal price. When a method is chosen, it asks the server through PDPayRequest to create an
 * order. An OrderListener then passes the returned order data to doAlipay, doWeixinPay or
 * doUnionPay, which hand it to that payment client. The paying flag is shared by onClick and
 * payCancel, so only the first choice or close is acted on. Every failure and the cancel path go
 * through payEnd, which reports a ResultCode via PDReflectResult and finishes the host activity,
 * so the game never sees the screen stay open after a result.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDPayRequest;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 支付界面：显示商品和价格，选择支付宝、微信或银联支付。
 * 每种方式先在服务器下单，再交给对应的支付客户端；每条路径只给游戏一个支付结果并关闭界面：
 * 支付宝结果经PDSDKMainActivity的handler(消息1)回调，微信结果由WXPayEntryActivity回调，
 * 银联结果经onActivityResult("pay_result")回调，未支付就关闭界面回调取消。
 */
public class PDSDKPayMainFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach. It is used to send the order requests, is cast to
     * PDSDKMainActivity for Alipay, and is finished by payEnd, which also closes this dialog.
     */
    private Activity mActivity;
    /**
     * Read from the arguments in initData; the whole flow assumes it is non-null.
     */
    private PDPayItem payItem;
    private TextView goodsName;//商品名称
    private TextView goodsPrice;//商品价格
    private Button alipay;//支付宝支付
    private Button weixin;//微信支付
    private Button unionpay;//银联支付
    private Button close;//关闭
    /**
     * 选定支付方式后为true：之后只由该方式的路径回调一次结果，关闭和再次点击都不处理
     */
    private boolean paying = false;

    /**
     * Callers must put a PDPayItem under the key "pdpayItem", because initData reads it without a
     * check. The style is looked up by resource name.
     */
    public static PDSDKPayMainFragment newInstance(Bundle args) {
        PDSDKPayMainFragment fragment = new PDSDKPayMainFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_pay_main"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        goodsName = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_pay_goods_name"));
        goodsPrice = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_pay_goods_price"));
        alipay = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_pay_alipay"));
        weixin = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_pay_weixin"));
        unionpay = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_pay_unionpay"));
        close = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_pay_close"));
    }

    @Override
    protected void initData() {
        payItem = (PDPayItem) getArguments().getSerializable("pdpayItem");
        goodsName.setText(payItem.getGoodsName());
        // The price is rounded half-up to two places and filled into the pd_sdk_pay_price string.
        // For example, a price of 6 shows as "6.00" and 12.5 shows as "12.50".
        String price = new BigDecimal(payItem.getGoodsPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        goodsPrice.setText(getString(ResourceHelper.getStringId("pd_sdk_pay_price"), price));
    }

    @Override
    protected void initEvent() {
        alipay.setOnClickListener(this);
        weixin.setOnClickListener(this);
        unionpay.setOnClickListener(this);
        close.setOnClickListener(this);
        // Not cancelable, so back and outside taps cannot dismiss the dialog without a result. The
        // key listener below sends back presses to payCancel instead.
        setCancelable(false);
        // back键等同于关闭
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one press, which is a DOWN then an UP, calls
                // payCancel once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    payCancel();
                }
                // Both the DOWN and the UP of back are consumed; every other key passes through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Close is tested before the paying check. payCancel applies that check itself, so close
        // still does nothing after a method was chosen.
        if (v == close) {
            payCancel();
            return;
        }
        if (paying) {
            return;
        }
        // Set before the request goes out, so a second tap during the network call is ignored.
        paying = true;
        // A false return from PDPayRequest is reported as failure at once, since no OrderListener
        // result is then waited for.
        boolean sent;
        if (v == alipay) {
            sent = PDPayRequest.RequestCreateAlipayOrder(mActivity, payItem, new OrderListener() {
                @Override
                void onOrder(JSONObject order) throws Exception {
                    doAlipay(order.getString("orderInfo"));
                }
            });
        } else if (v == weixin) {
            sent = PDPayRequest.RequestCreateWeixinOrder(mActivity, payItem, new OrderListener() {
                @Override
                void onOrder(JSONObject order) throws Exception {
                    doWeixinPay(order);
                }
            });
        } else {
            // Only four views get this listener, so anything that is not close, alipay or weixin
            // is the union pay button.
            sent = PDPayRequest.RequestCreateUnionOrder(mActivity, payItem, new OrderListener() {
                @Override
                void onOrder(JSONObject order) throws Exception {
                    doUnionPay(order.getString("tn"));
                }
            });
        }
        if (!sent) {
            payEnd(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 下单回调：成功时把服务器返回的data交给onOrder，下单失败或data不可用时回调支付失败
     */
    private abstract class OrderListener implements HttpApi.Callback<ApiResponse> {
        /**
         * Gets the server's data as JSON. Any exception it throws, such as a missing key, is
         * caught in onSuccess and becomes a failure.
         */
        abstract void onOrder(JSONObject order) throws Exception;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, ApiResponse result) {
            try {
                // The data is turned into a string and parsed again. A null or non-JSON data value
                // throws here and ends as RESULT_CODE_FAIL.
                onOrder(new JSONObject(result.getData().toString()));
            } catch (Exception e) {
                PDLog.e("下单返回解析失败");
                PDLog.e(e);
                payEnd(ResultCode.RESULT_CODE_FAIL);
            }
        }

        @Override
        public void onFailed(int code, String desc) {
            PDLog.e("create order failed " + code + " " + desc);
            payEnd(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 支付宝：在工作线程调起支付，结果串交给activity的handler(消息1)，由它回调结果并关闭界面
     */
    private void doAlipay(final String orderInfo) {
        // The host must be PDSDKMainActivity, because its handler turns message 1 into the game's
        // result and closes the screen.
        final PDSDKMainActivity activity = (PDSDKMainActivity) mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on a new
                // thread. The raw result string is forwarded unparsed.
                String result = payTask.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // sendMessage moves the result back to the thread of the activity's handler.
                activity.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 微信：请求交给微信后关闭界面，结果由WXPayEntryActivity回调；调不起微信时回调失败
     */
    private void doWeixinPay(JSONObject order) throws Exception {
        // wxApi is a static on PDSDKMainActivity.
        if (!PDSDKMainActivity.wxApi.isWXAppInstalled()) {
            PDLog.e("未安装微信！");
            Toast.makeText(mActivity, "未安装微信！", Toast.LENGTH_SHORT).show();
            payEnd(ResultCode.RESULT_CODE_FAIL);
            return;
        }
        PayReq req = new PayReq();
        // The appId comes from the SDK's WeChat key, and the other fields come from the order
        // keys. A missing key throws JSONException, which onSuccess turns into failure.
        req.appId = PDManager.getInstance().getPdInfo().getWxKey();
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.getString("package");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");
        // When the request is handed to WeChat, the screen closes without payEnd, because the
        // result arrives later through WXPayEntryActivity.
        if (PDSDKMainActivity.wxApi.sendReq(req)) {
            mActivity.finish();
        } else {
            payEnd(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 银联：调起银联支付，结果经activity转到onActivityResult
     */
    private void doUnionPay(String tn) {
        // Any return other than PLUGIN_VALID fails at once. On success nothing is reported here,
        // and the outcome waits for onActivityResult.
        if (UPPayAssistEx.startPay(mActivity, null, null, tn, "00") != UPPayAssistEx.PLUGIN_VALID) {
            payEnd(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 银联支付结果：pay_result 为 success、fail 或 cancel
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; only the presence of pay_result decides whether this is a
        // union pay result.
        if (data == null || !data.hasExtra("pay_result")) {
            return;
        }
        String payResult = data.getStringExtra("pay_result");
        // Matched ignoring case. Any value other than success or cancel, including null, counts as
        // failure.
        if ("success".equalsIgnoreCase(payResult)) {
            payEnd(ResultCode.RESULT_CODE_SUCCESS);
        } else if ("cancel".equalsIgnoreCase(payResult)) {
            payEnd(ResultCode.RESULT_CODE_CANCEL);
        } else {
            payEnd(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 未选择支付方式就关闭界面：回调取消
     */
    private void payCancel() {
        // Once a method is chosen or a cancel was sent, that path owns the result, so no second
        // callback is made.
        if (paying) {
            return;
        }
        paying = true;
        payEnd(ResultCode.RESULT_CODE_CANCEL);
    }

    /**
     * 回调支付结果并关闭界面
     */
    private void payEnd(ResultCode resultCode) {
        // The result is reported first, and then the host activity is finished, which also tears
        // down this dialog.
        PDReflectResult.callBackPay(resultCode);
        mActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fixed size comes from dimen resources and is applied in onResume, when the dialog
        // window exists.
        int width = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
