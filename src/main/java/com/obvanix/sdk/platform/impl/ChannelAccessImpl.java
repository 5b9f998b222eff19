/*
 * Connects the channel-side interface to `PDManager` and turns `PDManager`'s JSON results into
 * `PlatformCallbackHandle` calls. `init` fills `mPDInfo` from channel parameters and registers
 * this object as `PDManager`'s callback, so results arrive in `onCommonResult`. `gameStarted` and
 * `pay` leave state behind (`mGameInfo`, `morderId`, `mgoodsItem`) that the pay results later
 * read. `mpdGanmeInfo` is shared by `gameStarted` and `doSetExtData`, and each call overwrites its
 * fields before pushing the info with `updateUserInfo`. A message listener registered in `init`
 * feeds `redPointShown`.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.pd.Callback.OnPDHandleCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.TIMManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAccessImpl implements OnPDHandleCallback, ChannelAccessible{
	private PlatformConfig mPlatformConfig;
	private ChannelGameInfo mGameInfo;
	private Context mContext;
	/**
	 * `mgoodsItem` and `morderId` hold only the most recent `pay` call; a pay result is always
	 * reported against them.
	 */
	private GoodsItem mgoodsItem;
	private String morderId;
	/**
	 * One instance is kept for the object's life, so fields set by an earlier `gameStarted` or
	 * `doSetExtData` persist until overwritten.
	 */
	private PDGanmeInfo mpdGanmeInfo = new PDGanmeInfo();
	// 收到新消息时置为 true，用于显示红点
	boolean redPointShown;
	private final NewMessageListener mMessageListener = new NewMessageListener(this);
	@Override
	public void onCommonResult(String result) {
		try {



			// A result with malformed JSON or no `state_code` throws; the catch then skips every
			// callback, but the raw result is still logged below.
			JSONObject jsonObject = new JSONObject(result);
			int stateCode = jsonObject.getInt("state_code");
			switch (stateCode){
				case 100 :
					//初始化成功
					PlatformCallbackHandle.callBackInit(Result.SUCCESS);
					break;
				case 101:
					//初始化失败
					PlatformCallbackHandle.callBackInit(Result.FAILED);
					break;
				case 102:
					//登录成功
					token = jsonObject.getString("token");
					userId = jsonObject.getString("userid");
					Bundle b = new Bundle();
					b.putString("userip", mPlatformConfig.getIp());
					b.putString("deviceid", mPlatformConfig.getDeviceId());
					// Only a debug mode of exactly 1 gives "1"; for example 0 or 2 both give "0".
					b.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
					b.putString("channel_id", mPlatformConfig.getChannelId());
					b.putString("opcode", "10001");
					b.putString("token",token);
					b.putString("oid",userId);
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
					PlatformCallbackHandle.callBackLogin(Result.SUCCESS,b);
					break;
				case 103:
					//登录失败
					PlatformCallbackHandle.callBackLogin(Result.FAILED, new Bundle());
					break;
				case 104:
					//注销成功
					PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
					break;
				case 105:
					//注销失败
					PlatformCallbackHandle.callBackLogout(Result.FAILED);
					break;
				case 108:
					//充值成功
					PlatformCallbackHandle.callBackPay(Result.SUCCESS,mGameInfo.getGameUid(), morderId, mgoodsItem);
					break;
				case 109:
					//充值失败
					PlatformCallbackHandle.callBackPay(Result.FAILED,mGameInfo.getGameUid(),morderId,mgoodsItem);
					break;
				case 110:
					//充值取消
					PlatformCallbackHandle.callBackPay(Result.CANCEL,mGameInfo.getGameUid(),morderId,mgoodsItem);
					break;
				// Codes not listed, such as 106 or 107, are ignored apart from the log line.
				default:
					break;
			}
		}catch (Exception e){

		}
        PDLog.d(result);
	}


	@Override
	public void init(Activity activity, PlatformConfig platformConfig) {
		boolean Debug,flagShowTitle = false;
		mPlatformConfig = platformConfig;
		mContext = activity;
		// A missing `app_key` stays null, whereas the three share keys below fall back to "".
		String App_key = PlatformConfig.getChannelParam("app_key");
		String qq_key = PlatformConfig.getChannelParam("qq_key");
		String sina_key = PlatformConfig.getChannelParam("sina_key");
		if(qq_key == null){
			qq_key= "";
		}
		String wx_key = PlatformConfig.getChannelParam("wx_key");
		if(wx_key == null){
			wx_key= "";
		}
		if(sina_key == null){
			sina_key= "";
		}
		// `debug_mode` must be present, because a null parameter throws `NullPointerException`
		// here and aborts `init`.
		if(PlatformConfig.getChannelParam("debug_mode").equalsIgnoreCase("1")) {
			Debug =true;
		}
		else{
			Debug =false;
		}
		// The debug login domain and centre are set on `PDManager` before its `init` call below,
		// so that they are in place when it initialises.
		if(Debug==true) {
			String strZLDomain = PlatformConfig.getChannelParam("debug_account_url");
			String strZLcenter = PlatformConfig.getChannelParam("debug_center_url");
			PDManager.getInstance().setLoginDomain(strZLDomain);
			PDManager.getInstance().setLogincenter(strZLcenter);
        }
		mPDInfo.setAppKey(App_key);
		mPDInfo.setDebugMoudle(Debug);
		mPDInfo.setQqKey(qq_key);
		mPDInfo.setWxKey(wx_key);
		mPDInfo.setSinaWeiboKey(sina_key);
		mPDInfo.setChannelId(mPlatformConfig.getChannelId());

		boolean flagScreenlandscape = mPlatformConfig.isLandscape();
		if(flagScreenlandscape) {
			mPDInfo.setScreenlandscape(true);
		}else{
			mPDInfo.setScreenlandscape(false);
		}
		// `flag_show_text_title` must likewise be present. The title flag is only ever switched on
		// here, so a value other than "1" leaves `PDInfo`'s own default.
		if(PlatformConfig.getChannelParam("flag_show_text_title").equalsIgnoreCase("1")) {
			flagShowTitle = true;


		}
		if(flagShowTitle) {
			mPDInfo.setBshowTextTitle(true);
		}

		// Passing `this` makes `onCommonResult` the receiver of every init, login, logout and pay
		// result.
		PDManager.getInstance().init(activity, mPDInfo, this);
		TIMManager.getInstance().addMessageListener(mMessageListener);
	}
	/**
	 * Written when a login succeeds; `mPDInfo` is filled by `init` before `PDManager` receives it.
	 */
	String token,userId;
	PDInfo mPDInfo =  new PDInfo();
	@Override
	public void login(Activity activity, boolean auto) {
		// The `auto` flag is not used; `PDManager` always gets an empty bundle.
		Bundle bundle = new Bundle();
		PDManager.getInstance().login(activity, bundle);		
	}
	@Override
	public void logout(Activity activity) { PDManager.getInstance().logout();
	}
	@Override
	public void exit(Activity activity) {
		// Reports success at once without asking `PDManager`.
		PlatformCallbackHandle.callBackExit(Result.SUCCESS);
	}

	@Override
	public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
		// Kept so that later pay results can report the game UID.
		mGameInfo = gameInfo;
		mpdGanmeInfo.setRoleLevel(gameInfo.getRoleLevel());
		mpdGanmeInfo.setRolename(gameInfo.getGameName());
        mpdGanmeInfo.setRoleId(gameInfo.getRoleId());
        mpdGanmeInfo.setServerId(gameInfo.getServerId());
        mpdGanmeInfo.setServerName(gameInfo.getServerName());
        mpdGanmeInfo.setChannelOid(gameInfo.getChannelOid());
        mpdGanmeInfo.setVipLevel(gameInfo.getVipLevel());
        mpdGanmeInfo.setGameUid(gameInfo.getGameUid());
        mpdGanmeInfo.setBalance(gameInfo.getBalance());
        mpdGanmeInfo.setPartyName(gameInfo.getPartyName());
        mpdGanmeInfo.setPushInfo(gameInfo.getPushInfo());
        mpdGanmeInfo.setToken(gameInfo.getToken());


		// The user-info update type is 0 here, compared with 2 for `CreateRole` and 1 for
		// `RoleLevelUp` in `doSetExtData`.
		PDManager.getInstance().updateUserInfo(mpdGanmeInfo, 0);
	}
	
	@Override
	public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
		mgoodsItem = goodsItem;
		morderId = orderId;
		Bundle bundle = new Bundle();
		String goodsName = goodsItem.getGoodsName();
		String goodsNumber = goodsItem.getGoodsNumber();
		String goodsId =goodsItem.getGoodsId();
		String goodsRegisterId =goodsItem.getGoodsRegisterId();
		Double goodsPrice = goodsItem.getGoodsPrice();
		// The order id travels inside the pay item as well as being kept in `morderId`.
		PDPayItem pdPayItem = new PDPayItem(goodsName,goodsNumber,goodsId,goodsRegisterId,goodsPrice,orderId);
		bundle.putSerializable("pdpayItem",pdPayItem);
		PDManager.getInstance().dopay(activity, bundle);
	}
	
	@Override
	public boolean payHistory(Activity activity) {
		return false;
	}
	
	@Override
	public void zdcCenter(Activity activity) {
		
	}
	
	@Override
	public void userCenter(Activity activity) {
		Bundle bundle = new Bundle();
		PDManager.getInstance().usercenter(activity, bundle);		
	}
	
	@Override
	public void serviceCenter(Activity activity) {
		
	}
	
	@Override
	public void floatWindow(Activity activity, boolean show, int x, int y) {
		// The coordinates are ignored, and `show` set to false does nothing, so an open user
		// centre is not closed.
		if(show) {
			Bundle bundle = new Bundle();
			PDManager.getInstance().usercenter(activity, bundle);
		}
	}
	@Override
	public void extCommonAPI(Activity activity, Bundle bundle) {
		
	}
	
	@Override
	public boolean apiAvailable(int api) {
		boolean result = true;
		// Only 0, 1, 3 and 5 give true; for example 2, 4 and 7 all give false.
		switch (api) {
		case 0:
		case 1:
		case 3:
		case 5:
			break;
		case 2:
			result = false;
			break;
		case 4:
			result = false;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public void switchUser(Activity activity) {

		
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {

		
	}

	

	@Override
	public void onResume(Activity activity) {

		
	}
	
	@Override
	public void onPause(Activity activity) {


	}
	
	@Override
	public void onStop(Activity activity) {
		
		
	}
	
	@Override
	public void onDestroy(Activity activity) {

		
	}
	
	@Override
	public void onRestart(Activity activity) {

		
	}
	
	@Override
	public void resourceClear(Activity activity) {

		
	}

	@Override
	public String doSetExtData(Activity activity, String data, String type) {
		// The method always returns "", whichever type is given.
		String retData ="";
		switch (type)
		{
			case "CreateRole":
				try {
					// If a later key such as `RoleLevel` is missing, the fields set before it keep
					// their new values. The break then skips `updateUserInfo`, so `PDManager` does
					// not receive the partial change.
					JSONObject object = new JSONObject(data);
					mpdGanmeInfo.setGameUid(object.getString("GameUid"));
					mpdGanmeInfo.setRoleId(object.getString("RoleId"));
					mpdGanmeInfo.setRolename(object.getString("RoleName"));
					mpdGanmeInfo.setServerId(object.getString("ServerId"));
					mpdGanmeInfo.setServerName(object.getString("ServerName"));
					mpdGanmeInfo.setRoleLevel(object.getString("RoleLevel"));
				} catch (Exception e) {
					e.printStackTrace();
					PDLog.e("拓展数据解析错误");
					break;
				}
				PDManager.getInstance().updateUserInfo(mpdGanmeInfo, 2);
				break;
			case "RoleLevelUp":
				try {
					JSONObject object = new JSONObject(data);
					mpdGanmeInfo.setGameUid(object.getString("GameUid"));
					mpdGanmeInfo.setRoleId(object.getString("RoleId"));
					mpdGanmeInfo.setRolename(object.getString("RoleName"));
					mpdGanmeInfo.setServerId(object.getString("ServerId"));
					mpdGanmeInfo.setServerName(object.getString("ServerName"));
					mpdGanmeInfo.setRoleLevel(object.getString("RoleLevel"));

				} catch (Exception e) {
					e.printStackTrace();
					PDLog.e("拓展数据解析错误");
					break;
				}
				PDManager.getInstance().updateUserInfo(mpdGanmeInfo, 1);
				break;
			// Types other than `CreateRole` and `RoleLevelUp` are ignored.
			default:

				break;
		}

		return retData;
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStart(Activity activity) {
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	/**
	 * data is the share as PDShareInfo reads it; the share result reaches the game as complete
	 * SUCCESS, cancel CANCEL and error FAILED.
	 */
	public void doShare(Activity activity, String data){
		PDShareCallback callback = new PDShareCallback() {
			public void onComplete(int code, String msg) {
				PlatformCallbackHandle.callBackShare(Result.SUCCESS, msg);
			}

			public void onCancel(int code, String msg) {
				PlatformCallbackHandle.callBackShare(Result.CANCEL, msg);
			}

			public void onError(int code, String msg) {
				PlatformCallbackHandle.callBackShare(Result.FAILED, msg);
			}
		};
		// If `PDShareInfo` cannot parse the data as JSON, the error path runs with code 1, so the
		// game still receives FAILED.
		try {
			PDManager.getInstance().share(activity, new PDShareInfo(data), callback);
		} catch (JSONException e) {
			PDLog.e(e);
			callback.onError(1, "分享内容错误");
		}
	}


}
