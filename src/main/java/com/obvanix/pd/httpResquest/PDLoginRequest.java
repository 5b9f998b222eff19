/*
 * Builds form-style request bodies for four kinds of login (account, token, id plus code, and
 * third-party open login) and for nickname lookups against QQ and WeChat, then hands each body to
 * the inherited post or postUtf8 helper of HttpApi. Every method runs the same gate first: a
 * connectivity check, then a non-empty device id for the four login calls, then body assembly
 * inside a try block. Only if all of these pass does it reach the network. Login failures reach
 * the caller's listener as code 404 with an empty message, or reach a supplied Handler as a
 * message with what 2. The nickname calls report failure only through a false return.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理与登录相关的接口
 * 
 *
 */
public class PDLoginRequest extends HttpApi {
	/**登录 网络未连接时若传了Handler则用message通知， 否则使用listenter返回结果*/
	public static void PDLogin( Handler handler, Context context, String account, String password, Callback<ApiResponse> listenter )
	{
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			// When a Handler is supplied, only the Handler is notified (what 2) and the listener
			// is not called, so callers that pass a Handler must handle that message.
			if( handler != null )
			{
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}else {
				// Without a Handler, the listener receives 404 with an empty message, so the
				// listener must be non-null on this path.
				listenter.onFailed( 404 , "");
			}
			return;
		}
		
		//获取系统信息 device
		String device_id  =  SystemUtils.getDeviceId(context);  
		// An empty device id stops the login before any body is built. Only the listener is told
		// here, even when a Handler was supplied.
		if(device_id.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			listenter.onFailed( 404 , "");
			return;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		// Anything that throws while the body is built, including reading the app key through the
		// PDManager instance, lands in the catch block, and the caller gets a 404 failure instead
		// of an exception.
		try{
			postbody.put("device", device_id);
			postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("account", account);
			// The password is posted as the MD5 digest from EncryptionUtils, never in the form the
			// caller passed.
			postbody.put("password", EncryptionUtils.getMd5Digest(password) );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		listenter.onFailed( 404 , "");
	    		return;
	    	}
		//发送请求
		post(context, PDHttpContants.getURL(PDHttpContants.PD_LOGIN_URL), postbody, listenter );
	}
	
	/**
	 * Uses the same gating and failure reporting as PDLogin, but the body carries a token and user
	 * id instead of account credentials, and it posts to the auto-login URL.
	 */
	public static void PDAutoLogin( Handler handler, Context context, String token, String userid, Callback<ApiResponse> listenter )
	{
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			if( handler != null )
			{
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}else {
				listenter.onFailed( 404 , "");
			}
			return;
		}
		//获取系统信息 device
		String device_id  =  SystemUtils.getDeviceId(context);  
		if(device_id.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			listenter.onFailed( 404 , "");
			return;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			postbody.put("device", device_id);
			postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("token", token );
			postbody.put("userid", userid );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		listenter.onFailed( 404 , "");
	    		return;
	    	}
		//发送请求
		post(context, PDHttpContants.getURL(PDHttpContants.PD_AUTO_LOGIN_URL), postbody, listenter );
	}
	
	/**游客登录 */
	public static void PDRecodeLogin( Context context, String id, String code, Callback<ApiResponse> listenter )
	{
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			// This method takes no Handler, so offline failures always go through the listener.
			listenter.onFailed( 404 , "");
			return;
		}
		//获取系统信息 device
				String device  =  SystemUtils.getDeviceId(context);  
				if(device.isEmpty())
				{
					PDLog.e("获取设备信息错误，设备不能获取");
					MessageUtils.showMessage(context, "系统错误：未查询到机器");
					listenter.onFailed( 404 , "");
					return;
				}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			postbody.put("device", device);
			postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			// The id and code are posted unchanged next to the device id and app key.
			postbody.put("id", id);
			postbody.put("code", code);
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		listenter.onFailed( 404 , "");
	    		return;
	    	}
		//发送请求
		post(context, PDHttpContants.getURL(PDHttpContants.PD_GUEST_RECODE_URL), postbody, listenter );
	}
	
	/**平台联合登录*/
	public static void PDOpenLogin( Context context, String openname, String openId, Callback<ApiResponse> listenter )
	{
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			listenter.onFailed( 404 , "");
			return;
		}
		//获取系统信息 device
		String device  =  SystemUtils.getDeviceId(context);  
		if(device.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			listenter.onFailed( 404 , "");
			return;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			postbody.put("device", device);
			postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("openname", openname);
			// The map key is spelled openID while the parameter is openId, and the map key is what
			// gets posted.
			postbody.put("openID", openId);
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		listenter.onFailed( 404 , "");
	    		return;
	    	}
		//发送请求
		post(context, PDHttpContants.getURL(PDHttpContants.PD_OPEN_LOGIN_URL), postbody, listenter );
	}
	
	/** QQ接口调用 */
	public static boolean RequestQqNick( Context context, String openid, String opentoken, Callback<JSONObject> listenter )
	{
		// Null ids are rejected before the network check. The method returns false with no user
		// message, and it never invokes the listener itself.
		if( openid == null || opentoken == null )
		{
			PDLog.e("openid opentoken is null ,check");
			return false;
		}
		
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			postbody.put("access_token", opentoken);
			// oauth_consumer_key uses the QQ key from the PD info, not the app key that the login
			// calls send.
			postbody.put("oauth_consumer_key", PDManager.getInstance().getPdInfo().getQqKey());
			postbody.put("openid", openid);
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return false;
	    	}
		//发送请求
		postUtf8(context, "https://graph.qq.com/user/get_user_info", postbody, listenter );
		return true;
	}
	
	/**微信接口调用*/
	public static boolean RequestWeixinNick( Context context, String openid, String opentoken, Callback<JSONObject> listenter )
	{
		if( openid == null || opentoken == null )
		{
			PDLog.e("openid opentoken is null ,check");
			return false;
		}
		
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			postbody.put("access_token", opentoken);
			// lang is the constant zh_CN for every caller.
			postbody.put("lang", "zh_CN");
			postbody.put("openid", openid);
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return false;
	    	}
		//发送请求
		postUtf8(context, "https://api.weixin.qq.com/sns/userinfo", postbody, listenter );
		return true;
	}
}
