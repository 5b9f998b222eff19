/*
 * Builds the base addresses and full request URLs for the billing gateway, the token service and
 * the customer-service pages, and picks hosts by the configured debug mode. Each host comes as a
 * domain and a fixed fallback address, and getRealBillingHost chooses between them using the
 * shared static flag_billing_ip. initNetwork sends a billing connect request to the current host,
 * and its callback sets that flag, so URLs built after a failed request use the fallback address.
 * Path constants such as PRODUCT_LIST are appended to what getGatewayURL returns.
 */
package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 类描述:用于各联网的接口
 */
public class UrlParser {


    /**
     * 取key接口
     */
    public static final String GET_BILLING_KEY = "/version/update.json";

    /**
     * 产品列表接口
     */
    public static final String PRODUCT_LIST = "/goods/goodslist.json";

    /**
     * 创建订单服务器接口
     */
    public static final String CREATE_ORDER_FROM_SERVER = "/order/serverCreate.json";

    /**
     * 查询订单接口
     */
    public static final String ORDER_LIST = "/order/query.json";

    /**
     * 第一屏接口
     */
    public static final String GET_FIRST_SCREEN = "/screen/show.json";

    /**
     * 支付通知接口
     */
    public static final String PAY_NOTIFY = "/order/payNotify.json";

    /**
     * 获取服务列表接口
     */
    public static final String GET_HOST = "/serverlist/query.json";

    /**
     * 获取计费连接接口
     */
    public static final String GET_BILLING_CONNECT = "";

    /**
     * PD联运渠道ID
     */
    public static final String PD_CHANNEL_ID = "2010011001";

    public static final String CS_LOGIN = "/activity/im/connect.do";

    public static final String HW_AUTH = "/cs/verify.json";

    /**
     * PD版渠道版本更新接口
     */
    public static final String GET_NEW_VERSION_FROM_SERVER = "/version/getNewVersion.json";

    /**
     * PD版keymode开
     */
    public static final int PD_KEY_MODE_ON = 1;

    /**
     * PD版keymode关
     */
    public static final int PD_KEY_MODE_OFF = 0;

    /**
     * 网关路径中不带appkey的appkey
     */
    private static final String QQH_APPKEY = "YOUR_QQH_APPKEY";

    /**
     * 批量验证order_token号
     */
    public static final String VERIFY_ORDER = "/order/verify.json";

    /**
     * 应用宝获取余额接口
     */
    public static final String PAY_YYBBENFIT = "/order/getBalance.json";

    /**
     * 使用 super me 平台获取token
     */
    public static final String GET_VERIFY_TOKEN = "/superme";

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it,
     * though the host flag and key mode are static and shared anyway.
     */
    private static UrlParser urlParser = new UrlParser();
    /**
     * Read by getRealBillingHost each time a URL is built, so a change takes effect on the next
     * call; any value other than 1 or 2 also resolves to the domain.
     */
    private static int flag_billing_ip = 1; //默认是1，失败为2.

    private UrlParser() {
    }

    public static UrlParser getInstance() {
        return urlParser;
    }

    private static int PD_KEY_MODE = 0; //默认为0，即关闭key值生效的判断机制

    public static int getPdKeyMode() {return PD_KEY_MODE;}

    public static void setPdKeyMode(int pdKeyMode) {PD_KEY_MODE = pdKeyMode;}

    /**
     * 要初始化联网相关的地址
     */
    public void initNetwork() {
        initBillingNetwork();
    }

    /**
     * Probes the host that getHost returns at that moment: success stores 1, failure stores 2. The
     * value then holds until the next probe and affects every host getter in this class.
     */
    private void initBillingNetwork() {
        NetworkPlatform.getInstance().requestBillingConnect(getHost(), new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus flag, Object result) {
                flag_billing_ip = 1;
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus flag, Object httpErrorResult, HandleError error) {
                flag_billing_ip = 2;
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus flag) {

            }
        });
    }

    /**
     * Example: with flag_billing_ip at 2, the call in getHost for debug mode 0 returns its second
     * argument, the address form on port 8081, instead of the domain.
     */
    private String getRealBillingHost(String domain, String ip) {
        switch (flag_billing_ip) {
            case 1:
                return domain;
            case 2:
                return ip;
        }
        return domain;
    }

    /**
     * Debug mode 0 uses the production billing domain, and mode 1 uses the channel parameter
     * debug_billing_url, or a test domain when that is absent; any other mode returns null.
     */
    private String getHost() {
        switch (InstanceCore.getConfig().getDebugMode()) {
            case 0:
                return getRealBillingHost("http://billing.example:8081", "http://203.0.113.1:8081");
            case 1:
                String url = PlatformConfig.getChannelParam("debug_billing_url");
                if (url == null) {
                    PDLog.e("get host", "请配置debug billing 的url");
                    url = "http://billingtest.example:8081";
                }
                return getRealBillingHost(url, "http://203.0.113.2:8081");
        }
        return null;
    }

    public String getGatewayURL(String path) {
        String url;
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            url = getHost() + "/sdk-service" + path;
        } else {
            url = getHost() + "/sdk-service/" + InstanceCore.getConfig().getAppKey() + path;
        }
        return url;
    }

    /**
     * Only debug mode 1 selects test hosts, and every other mode, including 0, uses the production
     * domain. A configured debug_customer_url is returned as is, without passing through
     * getRealBillingHost, so the fallback flag has no effect on it.
     */
    public String getCustomerServiceHost(String path) {
        String url;
        switch (InstanceCore.getConfig().getDebugMode()) {
            case 1:
                url = PlatformConfig.getChannelParam("debug_customer_url");
                if (url == null) {
                    PDLog.e("use default customerservice debug url");
                    url = "http://activitytest.example";
                    url = getRealBillingHost(url, "http://203.0.113.3:9181");
                }
                break;
            default:
                url = getRealBillingHost("http://activity.example", "http://203.0.113.4:9181");
                break;

        }
        url += path;
        return url;
    }

    /**
     * Chooses hosts the same way as getCustomerServiceHost but returns the bare base address with
     * no path; CustomServiceActivity appends its page path to it.
     */
    public String getCustomerServiceWebUrl() {
        String webUrl;
        switch (InstanceCore.getConfig().getDebugMode()) {
            case 1:
                webUrl = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (webUrl == null) {
                    PDLog.e("use default debug_customer_web_url debug url");
                    webUrl = "http://accounttest.example:9080";
                    webUrl = getRealBillingHost(webUrl, "http://203.0.113.5:9080");
                }
                break;
            default:
                webUrl = getRealBillingHost("http://member.example", "http://203.0.113.6");
                break;

        }
        return webUrl;

    }

    /**
     * Mirrors getHost, except that debug mode 0 resolves the billingtest domain rather than the
     * production billing domain; other modes again return null.
     */
    private String getTokenHost() {
        switch (InstanceCore.getConfig().getDebugMode()) {
            case 0:
                return getRealBillingHost("http://billingtest.example:8081", "http://203.0.113.2:8081");
            case 1:
                String url = PlatformConfig.getChannelParam("debug_billing_url");
                if (url == null) {
                    PDLog.e("get host", "请配置debug billing 的url");
                    url = "http://billingtest.example:8081";
                }
                return getRealBillingHost(url, "http://203.0.113.2:8081");
        }
        return null;
    }

    public String getGetVerifyTokenUrl(String path) {
        String url;
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            url = getTokenHost() + "/sdk-gameserver" + path;
        } else {
            url = getTokenHost() + "/sdk-gameserver/" + InstanceCore.getConfig().getAppKey() + path;
        }
        return url;
    }

}
