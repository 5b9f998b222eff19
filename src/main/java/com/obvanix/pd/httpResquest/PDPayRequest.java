/*
 * Turns a PDPayItem into request bodies for a direct pay call and for creating orders through
 * three channels, each sent through the inherited post helper of HttpApi. Every method first
 * rejects a null item, then checks connectivity and a non-empty device id, then builds the body in
 * a try block. PDPay reports offline and missing-device failures to the listener with code 404.
 * The three order methods report failure only through a false return and leave the server's answer
 * to the listener. They differ mainly in how total_fee is written: whole cents for unionpay and
 * wechatpay, and a two-decimal amount in the price's own unit for alipay.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关的接口和方式处理
 * 
 */


public class PDPayRequest extends HttpApi{

	
	
	/**支付操作*/
	public static void PDPay( Context context, PDPayItem payitem, Callback<ApiResponse> listenter )
	{
		if( payitem == null )
		{
			PDLog.e("payItem is null ,check");
			MessageUtils.showMessage( context, "payItem is null ,check");
			return;
		}
		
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
		// The device id is checked here but, unlike in the order methods, it is not placed in this
		// body.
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
			postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			// Double.toString writes 6.0 as "6.0", and a price below 0.001 switches to exponent
			// form, such as 1.0E-4.
			postbody.put("amount", Double.toString( payitem.getGoodsPrice() ) );
			// stone takes the item's goods number as the string the item returns.
			postbody.put("stone", payitem.getGoodsNumber() );
			postbody.put("callbackInfo", payitem.getCallbackInfo() );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return;
	    	}
		//发送请求
		post(context, PDHttpContants.getPayURL(), postbody, listenter );
	}
	
	
	
	
	/**下单操作*/
	public static boolean RequestCreateUnionOrder( Context context, PDPayItem payitem, Callback<ApiResponse> listenter )
	{
		if( payitem == null )
		{
			PDLog.e("payItem is null ,check");
			MessageUtils.showMessage( context, "payItem is null ,check");
			return false;
		}
		
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		
		//获取系统信息 device
		String device  =  SystemUtils.getDeviceId(context);  
		if(device.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			return false;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			// The multiplication by 100 happens in double first, so 0.29 gives 28.999999999999996.
			// BigDecimal keeps that exact binary value, and the half-up rounding below turns it
			// into 29.
			BigDecimal bDecimal = new BigDecimal( payitem.getGoodsPrice() * 100 );
			
			postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("subject", payitem.getGoodsName() );
			postbody.put("body", payitem.getGoodsName() );
			//金额以分为单位，四舍五入避免浮点误差少算一分
			postbody.put("total_fee", String.valueOf( bDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() )  );
			// pd_device_id carries the device id that was validated above.
			postbody.put("pd_device_id", device );
			// extra forwards the item's callback info, the same value PDPay sends as callbackInfo.
			postbody.put("extra", payitem.getCallbackInfo() );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return false;
	    	}
		//发送请求
		post(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "unionpay"), postbody, listenter );
		// true only means the request was handed to post. The order result arrives through the
		// listener.
		return true;
	}
	
	/**下单操作*/
	public static boolean RequestCreateAlipayOrder( Context context, PDPayItem payitem, Callback<ApiResponse> listenter )
	{
		if( payitem == null )
		{
			PDLog.e("payItem is null ,check");
			return false;
		}
		
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		
		//获取系统信息 device
		String device  =  SystemUtils.getDeviceId(context);  
		if(device.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			return false;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			// Nothing is scaled here: the price stays in its own unit and is built from the
			// double's exact binary value.
			BigDecimal bDecimal = new BigDecimal( payitem.getGoodsPrice() );
			
			
			postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("subject", payitem.getGoodsName() );
			postbody.put("body", payitem.getGoodsName() );
			// This rounds half-up to two decimals. new BigDecimal(0.1) is 0.1000000000000000055…,
			// which becomes "0.10", and 6.0 becomes "6.00".
			postbody.put("total_fee", bDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString()  );
			postbody.put("pd_device_id", device );
			postbody.put("extra", payitem.getCallbackInfo() );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return false;
	    	}
		//发送请求
		post(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "alipay"), postbody, listenter );
		return true;
	}
	
	/**下单操作*/
	public static boolean RequestCreateWeixinOrder( Context context, PDPayItem payitem, Callback<ApiResponse> listenter )
	{
		if( payitem == null )
		{
			PDLog.e("payItem is null ,check");
			return false;
		}
		
		//判断网络
		if( NetWorkUtils.isNetworkConnected(context) == false )
		{
			PDLog.e("网络未连接，请检查网络连接");
			MessageUtils.showMessage(context, "请检查网络连接状态");
			return false;
		}
		
		//获取系统信息 device
		String device  =  SystemUtils.getDeviceId(context);  
		if(device.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			MessageUtils.showMessage(context, "系统错误：未查询到机器");
			return false;
		}
		//组装所需要的postbody
		Map<String,String> postbody = new HashMap<String,String>();
		try{
			// Uses the same cents conversion as the unionpay order, so 12.5 becomes 1250 after
			// rounding.
			BigDecimal bDecimal = new BigDecimal( payitem.getGoodsPrice() * 100 );
			postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
			postbody.put("subject", payitem.getGoodsName() );
			postbody.put("body", payitem.getGoodsName() );
			//金额以分为单位，四舍五入避免浮点误差少算一分
			postbody.put("total_fee", String.valueOf( bDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() )  );
			postbody.put("pd_device_id", device );
			postbody.put("extra", payitem.getCallbackInfo() );
			}catch(Exception e)
			{
	    		PDLog.e("组装postbody失败 Exception＝");
	    		PDLog.e(e);
	    		MessageUtils.showMessage(context, "系统错误");
	    		return false;
	    	}
		//发送请求
		post(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(), "wechatpay"), postbody, listenter );
		return true;
	}
}
