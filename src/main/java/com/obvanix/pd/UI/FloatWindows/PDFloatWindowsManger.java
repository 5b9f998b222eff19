/*
 * Static entry point that keeps one shared FloatWindowController and the activity it was built
 * with. Whichever show, hide or init call runs first creates both. Later calls reuse the
 * controller and keep the first activity, even when they are given another. The bubble and red-dot
 * calls only log until both exist. CheckPopWinows asks the server for a bubble message and shows
 * the first one returned.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.request.AccountApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调用功能类
 */
public class PDFloatWindowsManger {

	private static FloatWindowController myPDFloatWindows;

	private static Activity mActivity;

	public static void initFloatWindow(Activity activity) {
		// Only the first call builds the controller; a later activity is ignored.
		if (myPDFloatWindows == null) {
			myPDFloatWindows = new FloatWindowController(activity);
			mActivity = activity;
		}
	}

	public static void showFloatWindow(Activity activity) {
		if (activity == null) {
			PDLog.e("showFloatWindow activity is null,please check");
		} else {
			if (myPDFloatWindows == null) {
				myPDFloatWindows = new FloatWindowController(activity);
				// mActivity is set wherever the controller is created. The bubble and red-dot
				// calls below need both mActivity and the controller.
				mActivity = activity;
			}
			myPDFloatWindows.showWindow(activity);
		}
	}

	/**
	 * position is used only when this call creates the controller; an existing one keeps its
	 * earlier position.
	 */
	public static void showFloatWindow(Activity activity, int position) {
		if (activity == null) {
			PDLog.e("showFloatWindow activity is null,please check");
		} else {
			if (myPDFloatWindows == null) {
				myPDFloatWindows = new FloatWindowController(activity, position);
				mActivity = activity;
			}
			myPDFloatWindows.showWindow(activity);

		}
	}

	/**
	 * Hiding before any show still creates the controller, then hides it.
	 */
	public static void hideFloatWindow(Activity activity) {
		if (myPDFloatWindows == null) {
			myPDFloatWindows = new FloatWindowController(activity);
			mActivity = activity;
		}
		myPDFloatWindows.hideWindow(activity);
	}


	//更新用户气泡类型
	private static void handleJsonResponse(String jsonres) {
		// Expects a JSON array; for [{"message":"Hi","isforceshow":true}] the bubble shows "Hi"
		// with isforceshow true. Only the first element counts and an empty array only logs. Parse
		// errors or missing keys are printed and dropped.
		try {
			JSONArray newJsonArr = new JSONArray(jsonres);
			if (newJsonArr.length() <= 0) {
				// 无可领取的礼包
				PDLog.d("用户查询礼包接口数据为空,不展示");
			} else {
				JSONObject obj = newJsonArr.getJSONObject(0);
				callPopWinows(obj.getString("message"), obj.getBoolean("isforceshow"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	//刷新悬浮窗气泡
	public static void CheckPopWinows() {
		Map<String,Object> map = new HashMap<>();
		PDGanmeInfo gameInfo = PDManager.getInstance().getPdGameInfo();
		map.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
		// Needs an earlier initFloatWindow or showFloatWindow. The appkey is already in the map,
		// but nothing is sent.
		if (mActivity == null){
			PDLog.e("CheckPopWinows mactivity is null ,please check !");
			return;
		}
		map.put("deviceid", SystemUtils.getDeviceId(mActivity));
		map.put("channelid",PDManager.getInstance().getPdInfo().getChannelId());
		map.put("userid",gameInfo.getGameUid());
		map.put("token",gameInfo.getToken());
		// The request result reaches handleJsonResponse only on success, with the response cast to
		// String; onStart and onFailed do nothing.
		AccountApi.checkPopWindows(mActivity, map, new AccountApi.TypedCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				handleResponse(statusCode, (String) response);
			}

			public void handleResponse(int statusCode, String responseString) {
				handleJsonResponse(responseString);
			}

			@Override
			public void onFailed(int errorCode, String errorMessage, Object response) {

			}
		});
	}

	//气泡
	public static void callPopWinows(String message, Boolean isforceshow) {
		// Needs both the recorded activity and the controller; otherwise the bubble is dropped
		// with a log.
		if (mActivity != null && myPDFloatWindows != null) {
			myPDFloatWindows.showPopTips(message, isforceshow);
		} else {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
		}
	}

	//小红点
	public static void callTipsPoint() {
		// Same guard as callPopWinows.
		if (mActivity != null && myPDFloatWindows != null) {
			myPDFloatWindows.showTipsPoint();
		} else {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
		}
	}

	//隐藏小红点
	public static void hideTipsPoint() {
		// Same guard as callPopWinows.
		if (mActivity != null && myPDFloatWindows != null) {
			myPDFloatWindows.hideTipsPoint();
		} else {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
		}
	}
}
