/*
 * Builds the SDK's account requests and hands them to HttpApi's helpers. Each of the four logins
 * checks the network and the device id, fills a form body that carries the device id and
 * PDManager's app key, and sends it through post, whose listener turns the status/info/data reply
 * into ApiResponse callbacks. The WeChat and QQ profile fetches go to those services' own
 * endpoints through postUtf8 and report only whether the request was issued. checkPopWindows skips
 * these helpers and connects the package's listener classes directly to AsyncHttpUtils.post.
 */
package com.obvanix.pd.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.AsyncHttpUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountApi extends HttpApi {
	 /**
	  * With no network and a non-null handler, the handler gets a Message with what = 2 and the
	  * callback is not called; only with a null handler does the callback get onFailed(404, ...).
	  * An empty device id or a failed body always goes to the callback, whatever the handler is.
	  */
	 public static void loginWithAccount(Handler handler,final Context context, String account, String pwd, final Callback<ApiResponse> callback) {
			if (!NetWorkUtils.isNetworkConnected(context)) {
				PDLog.e("网络未连接，请检查网络连接");
				MessageUtils.showMessage(context, "请检查网络连接状态");
				if(handler!=null){
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}else{
					callback.onFailed(404, "");
				}
				
				return;
			}
			String deviceStr = SystemUtils.getDeviceId(context);
			if (deviceStr.isEmpty()) {
				PDLog.e("获取设备信息错误，设备不能获取");
				MessageUtils.showMessage(context, "系统错误：未查询到机器");
				callback.onFailed(404, "");
				return;
			}

			Map<String, String> body = new HashMap<String, String>();
			try {
				body.put("device", deviceStr);
				// An exception while filling the body, such as from the PDManager lookup or
				// EncryptionUtils.getMd5Digest, stops the request with onFailed.
				body.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
				body.put("account", account);
				// The password field is sent as EncryptionUtils.getMd5Digest(pwd), never as the raw text.
				body.put("password", EncryptionUtils.getMd5Digest(pwd));
			} catch (Exception e) {
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				MessageUtils.showMessage(context, "系统错误");
				callback.onFailed(404, "");
				return;
			}
			// post calls onStart first, so callers see onStart only after every early check here
			// has passed.
			post(context, PDHttpEndpoints.getUrl(PDHttpEndpoints.loginUrl), body, callback);
	 }
	 /**
	  * Here the early exits toast and call onFailed(404, ""), so the login is always answered.
	  */
	 public static void loginWithOpenId(final Context context, String openname,String openId, final Callback<ApiResponse> callback) {
			if (!NetWorkUtils.isNetworkConnected(context)) {
				PDLog.e("网络未连接，请检查网络连接");
				MessageUtils.showMessage(context, "请检查网络连接状态");
				callback.onFailed(404, "");
				return;
			}
			String deviceStr = SystemUtils.getDeviceId(context);
			if (deviceStr.isEmpty()) {
				PDLog.e("获取设备信息错误，设备不能获取");
				MessageUtils.showMessage(context, "系统错误：未查询到机器");
				callback.onFailed(404, "");
				return;
			}

			Map<String, String> body = new HashMap<String, String>();
			try {
				body.put("device", deviceStr);
				// The key here is "openID" with capital letters, unlike the "openid" key sent to
				// WeChat and QQ further down.
				body.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
				body.put("openname", openname);
				body.put("openID", openId);
			} catch (Exception e) {
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				MessageUtils.showMessage(context, "系统错误");
				callback.onFailed(404, "");
				return;
			}
			post(context, PDHttpEndpoints.getUrl(PDHttpEndpoints.openLoginUrl), body, callback);
	 }
	 /**
	  * Uses the same exit rules as loginWithAccount: a given handler takes the no-network case as
	  * what = 2, and every other early exit goes to onFailed(404, ...). The token and user id are
	  * sent unchanged to autoLoginUrl.
	  */
	 public static void loginWithToken(Handler handler,final Context context, String token,String userid, final Callback<ApiResponse> callback) {
			if (!NetWorkUtils.isNetworkConnected(context)) {
				PDLog.e("网络未连接，请检查网络连接");
				MessageUtils.showMessage(context, "请检查网络连接状态");
				if(handler!=null){
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}else{
					callback.onFailed(404, "");
				}
				return;
			}
			String deviceStr = SystemUtils.getDeviceId(context);
			if (deviceStr.isEmpty()) {
				PDLog.e("获取设备信息错误，设备不能获取");
				MessageUtils.showMessage(context, "系统错误：未查询到机器");
				callback.onFailed(404, "");
				return;
			}

			Map<String, String> body = new HashMap<String, String>();
			try {
				body.put("device", deviceStr);
				body.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
				body.put("token", token);
				body.put("userid", userid);
			} catch (Exception e) {
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				MessageUtils.showMessage(context, "系统错误");
				callback.onFailed(404, "");
				return;
			}
			post(context, PDHttpEndpoints.getUrl(PDHttpEndpoints.autoLoginUrl), body, callback);
	 }
	 /**
	  * A guest login with the guest id and its code.
	  */
	 public static void loginWithGuestCode(final Context context, String id, String code,final Callback<ApiResponse> callback) {
			if (!NetWorkUtils.isNetworkConnected(context)) {
				PDLog.e("网络未连接，请检查网络连接");
				MessageUtils.showMessage(context, "请检查网络连接状态");
				callback.onFailed(404, "");
				return;
			}
			String deviceStr = SystemUtils.getDeviceId(context);
			if (deviceStr.isEmpty()) {
				PDLog.e("获取设备信息错误，设备不能获取");
				MessageUtils.showMessage(context, "系统错误：未查询到机器");
				callback.onFailed(404, "");
				return;
			}

			Map<String, String> body = new HashMap<String, String>();
			try {
				body.put("device", deviceStr);
				body.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
				// The body keys are "id" and "code", posted to guestRecordUrl with the same reply
				// handling as the other logins.
				body.put("id", id);
				body.put("code", code);
			} catch (Exception e) {
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				MessageUtils.showMessage(context, "系统错误");
				callback.onFailed(404, "");
				return;
			}
			post(context, PDHttpEndpoints.getUrl(PDHttpEndpoints.guestRecordUrl), body, callback);
	 }
	/**
	 * Returns false without calling the callback when openId or accessToken is null, when there is
	 * no network, or when the body can't be filled. True only means postUtf8 was called: any reply
	 * that parses as a JSON object, error replies included, reaches onSuccess, and transport or
	 * parse failures arrive later as onFailed(404, ...).
	 */
	public static boolean fetchWeChatUserInfo(final Context context, String openId,String accessToken, final Callback<JSONObject> callback){
		if(openId==null||accessToken==null){
			PDLog.e("openid opentoken is null ,check");
			return false;
		}
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		Map<String, String> body = new HashMap<String, String>();
		try {

			body.put("access_token",accessToken);
			// The language is fixed, and callers can't ask for another.
			body.put("lang","zh_CN");
			body.put("openid",openId);

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			MessageUtils.showMessage(context, "系统错误");
			return false;
		}
		postUtf8(context, "https://api.weixin.qq.com/sns/userinfo", body, callback);
		return true;
	}
	/**
	 * Uses the same return rules as fetchWeChatUserInfo, but here the body also needs PDManager's
	 * QQ key, so a failing lookup returns false.
	 */
	public static boolean fetchQqUserInfo(final Context context, String openId,String accessToken, final Callback<JSONObject> callback){
		if(openId==null||accessToken==null){
			PDLog.e("openid opentoken is null ,check");
			return false;
		}
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		Map<String, String> body = new HashMap<String, String>();
		try {

			body.put("access_token",accessToken);
			body.put("oauth_consumer_key",PDManager.getInstance().getPdInfo().getQqKey());
			body.put("openid",openId);

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			MessageUtils.showMessage(context, "系统错误");
			return false;
		}
		postUtf8(context, "https://graph.qq.com/user/get_user_info", body, callback);
		return true;
	}

	/**
	 * The float ball's bubble check. The reply is {"success":1, "data":[...]}; onSuccess receives
	 * the data array as text.
	 */
	public static void checkPopWindows(Context context, Map<String, Object> params, final TypedCallback callback) {
		// Values become text with String.valueOf, so {"page": 3} is sent as "3" and a null value
		// is sent as the text "null".
		Map<String, String> body = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			body.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// No network or device check runs first, so onStart always runs. A failed request ends in
		// AccountApiSimpleErrorListener, which shows no toast.
		callback.onStart();
		// The URL comes from PDHttpContants, not PDHttpEndpoints. The reply goes to
		// AccountApiArrayListener because it has a success/data shape instead of status/info/data.
		AsyncHttpUtils.post(context, PDHttpContants.getURL(PDHttpContants.PD_FLOAT_POP_URL), body,
				new AccountApiArrayListener(callback), new AccountApiSimpleErrorListener(callback));
	}

	/**
	 * Reverses Callback's delegation: here the three-argument onFailed is abstract and the
	 * two-argument one forwards with null data. Implementers write one failure method and receive
	 * every failure there, with or without data.
	 */
	public interface TypedCallback<T> extends Callback<T> {
		void onFailed(int errorCode, String msg,Object data);

		default void onFailed(int errorCode, String msg) {
			onFailed(errorCode, msg, null);
		}

		void onStart();

		void onSuccess(int statusCode, T t);
	}
}
