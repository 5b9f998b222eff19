/*
 * Process-wide entry point that holds the context, the app configuration (PDInfo), the current
 * game and role info (PDGanmeInfo) and an optional share implementation. init must run first: it
 * sets up logging, registers the result callback, stores the context and config, prepares
 * resources and the account database, and reports success or failure through PDReflectResult.
 * login, pay and user center each start PDSDKMainActivity with a "content" number that selects the
 * page. The update methods copy chosen fields from a caller's PDGanmeInfo into the held one, which
 * exists only after init.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.OnPDHandleCallback;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDHttpEndpoints;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.pd.share.PDShare;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;

public class PDManager {

	private PDGanmeInfo pdGameInfo;

	private PDInfo pdInfo;

	private PDShare pdShare;

	private Context context;

	private static class SingletonHolder {
		private static PDManager instance = new PDManager();
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the JVM creates the single
	 * instance lazily and only once.
	 */
	private static class InstanceHolder {
		private static PDManager instance = new PDManager();
	}

	public static PDManager getInstance() {

		return InstanceHolder.instance;
	}

	/**
	 * Copies the full role and account set, including gameUid and token, but not channelId. It
	 * then refreshes the network state from the context stored at init.
	 */
	public void UpdateBasePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		pdGameInfo.setRolename(pdGanmeInfo.getRolename());
		pdGameInfo.setBalance(pdGanmeInfo.getBalance());
		pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
		pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
		pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
		pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
		// The float ball's page and pop check send these as the user.
		pdGameInfo.setGameUid(pdGanmeInfo.getGameUid());
		pdGameInfo.setToken(pdGanmeInfo.getToken());
		pdGameInfo.setNetState(NetWorkUtils.getNetState(context));
	}

	/**
	 * Copies only the server and role fields, the same five that UpdateLevelUpPdGanmeInfo copies.
	 */
	public void UpdateCreateRolePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		pdGameInfo.setRolename(pdGanmeInfo.getRolename());
	}

	public void UpdateLevelUpPdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		pdGameInfo.setRolename(pdGanmeInfo.getRolename());
	}

	/**
	 * Copies channelId, which the base update leaves alone, but not gameUid or token.
	 */
	public void UpdatePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		pdGameInfo.setRolename(pdGanmeInfo.getRolename());
		pdGameInfo.setBalance(pdGanmeInfo.getBalance());
		pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
		pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
		pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
		pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
		pdGameInfo.setChannelId(pdGanmeInfo.getChannelId());
		pdGameInfo.setNetState(NetWorkUtils.getNetState(context));
	}

	public void dopay(Context context, Bundle bundle) {
		try {
			Intent intent = new Intent(context, PDSDKMainActivity.class);
			// 1010 tells PDSDKMainActivity to open the pay page. The caller's Bundle is changed in
			// place, and a failure such as a null Bundle is only logged, with no result callback.
			bundle.putInt("content", 1010);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	/**
	 * Shows the red tips point on the float window (a new message has come).
	 */
	public void callTipsPoint() {
		PDFloatWindowsManger.callTipsPoint();
	}

	public Context getContext() {
		return context;
	}

	public PDGanmeInfo getPdGameInfo() {
		return pdGameInfo;
	}

	public PDInfo getPdInfo() {
		return pdInfo;
	}

	public PDShare getPdShare() {
		return pdShare;
	}

	/**
	 * Order matters here. The callback is registered before anything that can fail, so a failure
	 * can still be reported. The context is stored before setPdGameInfo, which reads the network
	 * state from it, and pdInfo is stored before its app key is read.
	 */
	public void init(Context context, PDInfo info, OnPDHandleCallback handleCallback) {
		try {
			PDLog.setIsDebug(info.getDebugMoudle());
			PDReflectResult.setHandleCallback(handleCallback);
			setContext(context);
			setPdInfo(info);
			setPdGameInfo(new PDGanmeInfo());
			ResourceHelper.init(context);
			SystemUtils.setAppkey(pdInfo.getAppKey());
			boolean isSuccess = AccountDatabase.getInstance().init(context, pdInfo.getAppKey());
			// When the account database fails to initialise, the endpoints are never set up and
			// the app receives the fail code.
			if (!isSuccess) {
				PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
			} else {
				PDReflectResult.callBackInit(ResultCode.RESULT_CODE_SUCCESS);
				PDHttpEndpoints.init(context);
			}
		} catch (Exception e) {
			PDLog.e(e);
			// Any exception during setup is reported to the app as an init failure instead of
			// escaping.
			PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
		}
	}

	public void login(Context context, Bundle bundle) {
		try {
			Intent intent = new Intent(context, PDSDKMainActivity.class);
			// 1001 selects the login page in PDSDKMainActivity.
			bundle.putInt("content", 1001);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	/**
	 * Clears the stored login before reporting, so the app's logout callback sees no session. The
	 * data field carries the text form of an empty Bundle.
	 */
	public void logout() {
		AccountDatabase.getInstance().clearLogin();
		PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Writes a static field on PDHttpEndpoints, so the custom domain applies to every caller in
	 * the process.
	 */
	public void setLoginDomain(String loginDomain) {
		PDHttpEndpoints.customDomain = loginDomain;
	}

	public void setLogincenter(String logincenter) {
		PDHttpEndpoints.customCenter = logincenter;
	}

	public void setPdGameInfo(PDGanmeInfo pdGameInfo) {

		// Keeps the caller's object rather than a copy, so later update calls also change that
		// object.
		this.pdGameInfo = pdGameInfo;

		this.pdGameInfo.setNetState(NetWorkUtils.getNetState(context));
	}

	public void setPdInfo(PDInfo pdInfo) {
		this.pdInfo = pdInfo;
	}

	public void setPdShare(PDShare pdShare) {
		this.pdShare = pdShare;
	}

	public void share(Activity activity, PDShareInfo shareInfo, PDShareCallback callBack) {
		// Returns without calling callBack when init has not run, shareInfo is null or no share
		// implementation was set.
		if (context == null) {
			return;
		}
		if (shareInfo == null) {
			return;
		}
		if (pdShare == null) {
			return;
		}
		// 调用分享接口
		pdShare.doshare(activity, shareInfo, callBack);
	}

	/**
	 *
	 * @param userInfo
	 * @param keyType
	 *            数字定义： 0. 基本属性 1. 角色升级属性 2. 创建角色属性
	 */
	public void updateUserInfo(PDGanmeInfo userInfo, int keyType) {
		// Any keyType other than 0, 1 or 2 changes nothing. Types 1 and 2 currently copy the same
		// fields.
		switch (keyType) {
		case 0:
			UpdateBasePdGanmeInfo(userInfo);
			break;
		case 1:
			UpdateLevelUpPdGanmeInfo(userInfo);
			break;
		case 2:
			UpdateCreateRolePdGanmeInfo(userInfo);
			break;

		default:
			break;
		}

	}

	public void usercenter(Context context, Bundle bundle) {

		try {
			Intent intent = new Intent(context, PDSDKMainActivity.class);
			// 1003 selects the user center page in PDSDKMainActivity.
			bundle.putInt("content", 1003);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

}
