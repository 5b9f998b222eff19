/*
 * Sends the account-registration requests: register by device, register by email (which sends a
 * mail), request an SMS code for a phone, and register by phone with that code. Each method first
 * checks connectivity, then builds a string map body and hands it to the inherited post, using a
 * URL from PDHttpContants.getURL. The listener receives the server result from post. Early
 * failures are reported as onFailed(404, "") and the method returns. Passwords are sent only as
 * their MD5 digest. The static pdseq, pdSign and DesUtil fields are rebuilt on every code request
 * and shared by all calls.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.utils.DesUtil;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

//注册接口
public class PDRegisterRequest extends HttpApi {

    //pdseq和pdsign在获取短信验证码时用到。
    private static String pdseq;//DES加密后的时间戳
    /**
     * These are static, so each call to PDGetRegistByPhoneCode overwrites them, and the request
     * body reads the values the latest call produced.
     */
    private static String pdSign;//MD5签名
    //加密时间戳
    private static DesUtil desUtil1 = null;
    //生成pdseq
    private static DesUtil desUtil2 = null;
    /* 1.设备注册 */
    public static void RegistByDevice(Context context, Callback<ApiResponse> listenter){

        // Connectivity is checked before any other work, and an offline call still reaches the
        // listener through onFailed(404, "").
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            listenter.onFailed(404, "");
            return;
        }

        //获取手机信息
        String strDeviceId = SystemUtils.getDeviceId(context);
        // An empty device id stops the request with the same 404 failure as the offline case,
        // because the server body needs it.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            MessageUtils.showMessage(context, "获取手机信息失败");
            listenter.onFailed(404, "");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("device" , strDeviceId);
            // The app key comes from the PDManager singleton, and any exception thrown while
            // reading it is caught below and reported as a 404 failure.
            postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            listenter.onFailed(404, "");
            return;
        }
        // Only post delivers a server result to the listener; this method calls onFailed only on
        // its own early exits.
        post(context, PDHttpContants.getURL(PDHttpContants.PD_REGIST_DEVICE_URL), postBody,listenter);

    }

    // 2.邮箱注册发送邮件
    public static void PDRegistByEmailAndSendEmail(Context context, String Email, String Password,Callback<ApiResponse> listenter){
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            listenter.onFailed(404, "");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email",Email);
            // Only the MD5 digest of the password is sent, and an exception from hashing is shown
            // as a system error.
            postBody.put("password" , EncryptionUtils.getMd5Digest(Password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            listenter.onFailed(404, "");
            return;
        }
        post(context, PDHttpContants.getURL(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), postBody,listenter);
    }


    // 3.手机获取验证码
    public static void PDGetRegistByPhoneCode(Context context , String Phone,Callback<ApiResponse> listenter){
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            listenter.onFailed(404, "");
            return;
        }

        //获取手机信息
        String strDeviceId = SystemUtils.getDeviceId(context);
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            MessageUtils.showMessage(context, "获取手机信息失败");
            listenter.onFailed(404, "");
            return;
        }


        try{
            // Both DesUtil instances are rebuilt on each call. The millisecond timestamp is
            // DES-encrypted with PHONEKEY1, and "|a1" is appended, giving "<cipher>|a1".
            desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
            //调用encrypt加密 得到的String的字符串
            String time = desUtil1.encrypt(System.currentTimeMillis() +"")+ "|a1";

            //生成pdseq
            desUtil2= new DesUtil("PHONE_KEY_PLACEHOLDER");
            // The suffixed string is encrypted again with the second key to form pdseq. The
            // signature that follows is MD5(phone + key string + device id + MD5(PHONEKEY1 +
            // pdseq)), so it depends on this exact pdseq and device.
            pdseq= desUtil2.encrypt(time);

            //生成签名
            pdSign= EncryptionUtils.getMd5Digest(Phone+ "PHONE_KEY_PLACEHOLDER" + strDeviceId + EncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1+ pdseq));
        }catch (Exception e) {
            // A failure in encryption or hashing is only printed to stderr, not to PDLog, and is
            // then reported as a 404 failure.
            e.printStackTrace();
            listenter.onFailed(404, "");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", Phone);
            postBody.put("pdseq",pdseq);
            postBody.put("pdsign" , pdSign);
            // The device sent here is the same id that was folded into pdSign.
            postBody.put("device", strDeviceId);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            listenter.onFailed(404, "");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), postBody,listenter);
    }

    //4.手机注册
    public static void PDRegistByPhone(Context context, String Phone, String Code ,String Password, Callback<ApiResponse> listenter){
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            listenter.onFailed(404, "");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", Phone);
            postBody.put("code" , Code);
            // The code is sent as typed, but the password is sent as its MD5 digest, as in email
            // registration.
            postBody.put("password",  EncryptionUtils.getMd5Digest(Password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            listenter.onFailed(404, "");
            return;
        }
        post(context, PDHttpContants.getURL(PDHttpContants.PD_REGIST_PHONE_URL), postBody,listenter);
    }


}
