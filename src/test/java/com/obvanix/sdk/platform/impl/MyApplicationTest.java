/*
 * Checks, with no setup of its own, that Robolectric built the application as MyApplication and
 * that its start has already started TalkingData with the app id from the assets and loaded the
 * channel params.
 */
package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (TalkData_flag=1 in the assets) starts TalkingData and loads the channel params.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateStartsTalkingDataAndLoadsChannelParams() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(TalkingDataAppCpa.isStarted());
        assertEquals("demo_talkingdata_app_id", TalkingDataAppCpa.getAppId());
        // The same channel_id is what the game receives as its channel id in the other tests.
        assertEquals("2010011001", PlatformConfig.getChannelParam("channel_id"));
    }
}
