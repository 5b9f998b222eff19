/*
 * Sends user-center account requests: fetching profile info, asking for phone binding or rebinding
 * codes, binding or rebinding a phone or email, mailing an email address, and changing the
 * password. Each static method follows the same path. It checks connectivity through NetWorkUtils,
 * builds a string map of form fields, resolves the endpoint with PDHttpContants.getURL, and hands
 * map, URL and callback to the post method inherited from HttpApi. When a request is stopped
 * before post, the method logs an error and shows a message through MessageUtils. Only
 * PDChangePassword also tells the callback on those paths, so the other callers hear nothing back
 * when a request is dropped locally.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends HttpApi to reach its post helper; all members are static and the class keeps no fields,
 * so calls share no state.
 */
public class PDUserCenterRequest extends HttpApi {

    /**
     * The only request here that also sends the device id. The order is connectivity check, then
     * device id lookup, then body assembly, so an offline device never looks up its id.
     */
    public static void PDGetUserCenterInfo(
            final Context context,
            String strtoken,
            String strUserId,
            Callback<ApiResponse> listenter) {
        // Returning here never calls the listener, so a caller waiting on the callback gets no
        // result when offline; the shown message is the only feedback.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        String strDeviceID = SystemUtils.getDeviceId(context);
        // An empty device id stops the request with a system-error message before any network
        // traffic, since the value is required as the device field.
        if (strDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            MessageUtils.showMessage(context, "系统错误：未查询到机器");
            return;
        }

        // Keys are the form field names sent to the server; values go in as given, and HashMap
        // accepts nulls, so a null token or user id is not rejected here.
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("token", strtoken);
            postBody.put("userid", strUserId);
            postBody.put("device", strDeviceID);
        } catch (Exception e) {
            // Any exception while filling the map is logged with its stack and shown as a generic
            // system error, and the request is dropped without calling the listener.
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        // The endpoint constant is resolved through getURL on every call, and the listener is
        // passed to post unchanged, so its callbacks carry the ApiResponse for this request.
        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_GET_INFO_URL),
                postBody, listenter);
    }

    /**
     * Sends mobile, token and userid to the rebind-code endpoint; PDReBindPhone takes the same
     * three fields plus a code.
     */
    public static void PDGetReBindPhoneCode(final Context context, String strPhone, String strToken, String strUserid,
                                            Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL),
                postBody, listenter);


    }

    /**
     * Same fields as PDGetReBindPhoneCode plus the code entered by the user; no local check is
     * made on the code's format or emptiness.
     */
    public static void PDReBindPhone(final Context context, String strPhone, String strcode, String strToken, String strUserid,
                                     Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("code", strcode);
            postBody.put("userid", strUserid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_URL),
                postBody, listenter);


    }

    /**
     * Requests a code for first-time phone binding; its body matches PDGetReBindPhoneCode field
     * for field, and only the endpoint differs.
     */
    public static void PDGetBindPhoneCode(
            final Context context,
            String strPhone,
            String strToken,
            String strUserid,
            Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_BIND_PHONE_CODE_URL),
                postBody, listenter);
    }

    /**
     * Unlike the rebind path, binding also sends a password along with the code, user id and
     * token.
     */
    public static void PDBindPhone(
            final Context context,
            String strPhone,
            String strcode,
            String strToken,
            String strUserid,
            String strPassword,
            Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("code", strcode);
            postBody.put("userid", strUserid);
            // The body carries the result of EncryptionUtils.getMd5Digest rather than the typed
            // text; an exception from that call lands in the catch below and cancels the whole
            // request.
            postBody.put("password", EncryptionUtils.getMd5Digest(strPassword));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_BIND_PHONE_URL),
                postBody, listenter);


    }

    /**
     * Binds an email with a password, treated the same way as in PDBindPhone: the digest goes in
     * the body, and a failing digest drops the request.
     */
    public static void PDBindEmail(Context context, String strEmail, String strToken, String strUserid, String strPassword,
                                   Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            postBody.put("password", EncryptionUtils.getMd5Digest(strPassword));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_BIND_EMAIL_URL),
                postBody, listenter);
    }

    /**
     * Rebinding an email sends no password, only email, token and user id.
     */
    public static void PDReBindEmail(Context context, String strEmail, String strToken,
                                     String strUserid, Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_REBIND_EMAIL_URL),
                postBody, listenter);
    }

    /**
     * Has the same body as PDReBindEmail; only the endpoint constant differs.
     */
    public static void PDSendEmail(Context context, String strEmail, String strToken, String strUserid, Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            return;
        }

        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            MessageUtils.showMessage(context, "系统错误");
            return;
        }

        post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_SEND_EMAIL_URL),
                postBody, listenter);
    }


    /**
     * Unlike the other methods, this one reports local failures to the listener with onFailed(404,
     * ""), so callers are notified even when nothing is sent; that 404 is produced here, not by
     * the server.
     */
    public static void PDChangePassword(
            final Context context,
            String strOldPassword,
            String strNewPassword,
            String token,
            String userid,
            Callback<ApiResponse> listenter) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            MessageUtils.showMessage(context, "请检查网络连接状态");
            // With no network the else branch is skipped, so the listener sees exactly one
            // onFailed call and post is never reached.
            listenter.onFailed(404, "");
        } else {
            Map<String, String> postBody = new HashMap<String, String>();
            try {
                // Both old and new passwords pass through the same digest helper before sending;
                // if either throws, the half-filled map is discarded because the catch returns.
                postBody.put("oldpwd", EncryptionUtils.getMd5Digest(strOldPassword));
                postBody.put("newpwd", EncryptionUtils.getMd5Digest(strNewPassword));
                postBody.put("token", token);
                postBody.put("userid", userid);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                MessageUtils.showMessage(context, "系统错误");
                // The explicit return keeps post from running after the failure has already been
                // reported to the listener.
                listenter.onFailed(404, "");
                return;
            }

            post(context, PDHttpContants.getURL(PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL),
                    postBody, listenter);
        }
    }
}
