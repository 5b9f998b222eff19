package com.obvanix.pd.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Plays the WeChat app, which is not here: installs it under the signature the open SDK checks,
 * takes the requests the open SDK sends it, and builds the intent WeChat starts an app's
 * WXEntryActivity with to hand back a response (the extras the open SDK's handleIntent reads).
 */
public final class WeChatApp {

	public static void install() throws Exception {
		Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// WeChat names its pay screen here; the open SDK's sendReq of a PayReq needs it
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
		info.signatures = new Signature[] { new Signature((String) sig.get(null)) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static Intent response(Class<?> entry, BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String content = "weixin://sendresp";
		String pkg = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
		return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", Build.SDK_INT)
				.putExtra("_mmessage_appPackage", pkg)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, pkg));
	}

	/** The newest request the open SDK has sent to WeChat, or null. */
	public static Intent request() {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (MMessageActV2.MM_ENTRY_PACKAGE_NAME.equals(i.getComponent() == null ? null : i.getComponent().getPackageName())) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Answers a request as WeChat does: starts the requesting app's <package>.wxapi.WXEntryActivity
	 * (WXPayEntryActivity for a payment) with the response, under the request's transaction.
	 */
	public static void answer(Intent request, BaseResp resp) throws Exception {
		resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
		String entryName = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
		Class<? extends Activity> entry = Class.forName(request.getStringExtra("_mmessage_appPackage") + entryName)
				.asSubclass(Activity.class);
		Robolectric.buildActivity(entry, response(entry, resp)).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WeChatApp() {
	}
}
