package com.obvanix.pd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lookups by name find the app's own resources; unknown server codes fall back to one text. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

	@Test
	public void findsResourcesByName() {
		Context app = RuntimeEnvironment.getApplication();
		ResourceHelper.init(app);
		assertEquals("网络未连接，请检查网络", app.getString(ResourceHelper.getStringId("pd_sdk_error_connect_net")));
		assertNotEquals(0, ResourceHelper.getLayoutId("pd_sdk_dialog_loading"));
		assertEquals(0, ResourceHelper.getLayoutId("pd_sdk_no_such_layout"));
	}

	@Test
	public void unknownErrorCodeFallsBack() {
		ResourceHelper.init(RuntimeEnvironment.getApplication());
		int id = ResourceHelper.getErrorStringId(-12345);
		assertNotEquals(0, id);
		assertEquals(ResourceHelper.getStringId("pd_sdk_error_code_unknown"), id);
	}
}
