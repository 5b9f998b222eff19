/*
 * Sends the password-recovery requests: send a recovery email, reset the password with an account
 * and code, and request a recovery code for an email or phone account. Each method checks
 * connectivity, builds a string map body, and calls the inherited post with a URL from
 * PDHttpContants.getURL. The post call is wrapped so that an exception thrown from it shows a
 * "retry" Toast. PDRetrieveGetCode picks its key pair by account type and derives pdseq and pdSign
 * the same way as the phone-code registration request. It stores them in static fields shared
 * across calls.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.utils.DesUtil;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

//重置接口
public class PDRetrieveRequest extends HttpApi {
    //pdseq和pdsign在获取验证码时用到。
    private static String pdseq;//DES加密后的时间戳
    /**
     * These are static and are overwritten on each PDRetrieveGetCode call, so the body always
     * carries the latest derivation.
     */
    private static String pdSign;//MD5签名
    //加密时间戳
    private static DesUtil desUtil1 = null;
    //生成pdseq
    private static DesUtil desUtil2 = null;

    // 1.邮箱找回发送邮件
    public static void PDRetrieveByEmailAndSendEmail(Context context, String Email,Callback<ApiResponse> listenter){
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email",Email);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }
        try{
            // Only an exception thrown synchronously from post lands in this catch; server-side
            // failures reach the listener instead.
            post(context, PDHttpContants.getURL(PDHttpContants.PD_RETIEVE_EMAIL_SENDEMAIl_URL), postBody,listenter);
        }catch (Exception e){
            Toast.makeText(context, "请求网络失败,请重试", Toast.LENGTH_SHORT).show();
        }

    }



    // 2.邮箱/手机找回重置密码
    public static void PDRetrieve(Context context, String account,String code, String newPassword, Callback<ApiResponse> listenter){
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("account", account);
            postBody.put("code",code);
            // The new password is sent as its MD5 digest, and the account and code are sent as
            // given.
            postBody.put("password" , EncryptionUtils.getMd5Digest(newPassword));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }
        try{
            post(context, PDHttpContants.getURL(PDHttpContants.PD_RETIEVE_RESET_URL), postBody,listenter);
        }catch (Exception e){
            Toast.makeText(context, "请求网络失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }


  //3.邮箱/手机获取找回验证码
    public static void PDRetrieveGetCode(Context context, String Account, Callback<ApiResponse> listenter){

        if (!NetWorkUtils.isNetworkConnected(context))
        {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            listenter.onFailed(404, "");
            return;
        }

        //获取手机信息
        String strDeviceId = SystemUtils.getDeviceId(context);
        // An empty device id ends the call with a 404 failure, because the device id is part of
        // both the signature and the body.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            MessageUtils.showMessage(context, "获取手机信息失败");
            listenter.onFailed(404, "");
            return;
        }

        try{
            if(InputValidator.isEmail(Account)){
                desUtil1 = new DesUtil(PDHttpContants.EMAILKEY1);
                //调用encrypt加密 得到的String的字符串
                String time = desUtil1.encrypt(System.currentTimeMillis() +"")+ "|a1";

                //生成pdseq
                desUtil2= new DesUtil("EMAIL_KEY_PLACEHOLDER");
                // pdseq is the EMAILKEY1-encrypted timestamp plus "|a1", encrypted again with the
                // second key. pdSign is MD5(account + key string + device id + MD5(EMAILKEY1 +
                // pdseq)).
                pdseq= desUtil2.encrypt(time);

                //生成签名
                pdSign= EncryptionUtils.getMd5Digest(Account + "EMAIL_KEY_PLACEHOLDER" + strDeviceId + EncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1 + pdseq));
            }
            else if(InputValidator.isPhone(Account))
            {
                desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
                //调用encrypt加密 得到的String的字符串
                String time = desUtil1.encrypt(System.currentTimeMillis() +"")+ "|a1";

                //生成pdseq
                desUtil2= new DesUtil("PHONE_KEY_PLACEHOLDER");
                // The phone branch repeats the email derivation with PHONEKEY1 and the phone key
                // string, matching PDGetRegistByPhoneCode in registration.
                pdseq= desUtil2.encrypt(time);

                //生成签名
                pdSign= EncryptionUtils.getMd5Digest(Account+ "PHONE_KEY_PLACEHOLDER" + strDeviceId + EncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1 + pdseq));
            }
            else{
                // An account that is neither email nor phone, such as "abc", shows a prompt and
                // fails with 404 before any encryption is done.
                MessageUtils.showMessage(context,"请检查帐号");
                listenter.onFailed(404, "");
                return;
            }
        }catch (Exception e) {
            // Encryption or hashing errors are printed to stderr and reported as a 404 failure.
            e.printStackTrace();
            listenter.onFailed(404, "");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("account", Account);
            postBody.put("pdseq",pdseq);
            postBody.put("pdsign" , pdSign);
            // The body sends the same account and device id that went into pdSign, together with
            // the pdseq it was computed from.
            postBody.put("device", strDeviceId);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            listenter.onFailed(404, "");
            return;
        }

        try {
            post(context, PDHttpContants.getURL(PDHttpContants.PD_RETIEVE_SEND_MSG_URL), postBody,listenter);
        }catch (Exception e){
            Toast.makeText(context, "请求网络失败,请重试", Toast.LENGTH_SHORT).show();
            // Unlike the other two methods, this one also reports a synchronous exception from
            // post to the listener.
            listenter.onFailed(404, "");
        }
    }


}
