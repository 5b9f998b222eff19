package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertiesUtilTest {

	@Test
	public void readsChannelParamsFromAssets() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotNull(PropertiesUtil.getCommPro(context, "app_key"));
		assertNull(PropertiesUtil.getCommPro(context, "no_such_key"));
		assertEquals(0, PropertiesUtil.getInteger(context, "common.properties", "no_such_key"));
	}
}
