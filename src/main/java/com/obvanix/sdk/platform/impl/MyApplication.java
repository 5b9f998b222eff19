/*
 * Starts the app on the base application and, when the common properties switch it on, initialises
 * the TalkingData CPA tracker with an app id and channel id read from the same properties.
 */
package com.obvanix.sdk.platform.impl;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.ui.application.PDBaseApplication;

public class MyApplication extends PDBaseApplication {

	@Override

	public void onCreate() {

		// The base application's `onCreate` runs first, before any tracking setup.
		super.onCreate();
		// Any failure here is printed and the app keeps starting without tracking.
		try {
			if(getTalkData_Flag()) {
				TalkingDataAppCpa.init(this, getTalkData_appId(), getTalkDataChannelId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public String getTalkData_appId() {
        return PropertiesUtil.getCommPro(this, "TalkData_AppId");
    }
	public String getTalkDataChannelId() {
        return PropertiesUtil.getCommPro(this, "TalkData_Channel_Id");
    }
	/**
	 * Only the exact value "1" turns tracking on; an empty string or any other value, such as
	 * "true", gives false.
	 */
	public Boolean getTalkData_Flag() {
		String TalkData_flag = PropertiesUtil.getCommPro(this, "TalkData_flag");
		if(TalkData_flag.isEmpty()==false && TalkData_flag.length()>0) {
			if (TalkData_flag.equals("1")) {
				return true;
			} else {
				return false;
			}
		}
		else
		{
			return false;
		}

	}
}
