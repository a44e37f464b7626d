/*
 * Checks three things: creating MainActivity records it in _instance, the init result reaches the
 * script bridge as code 100, and resume and pause are reflected in PlatformSdk's mActivityState.
 */
package com.calnelor.hlsgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnelor.TestSupport;
import com.calnelor.platform.PlatformSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void initsTheSdkAndForwardsItsLifecycle() {
        TestSupport.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(controller.get(), MainActivity._instance);
        assertTrue(ShadowLog.getLogsForTag("ConchJNI").stream()
            .anyMatch(log -> log.msg.equals("RunJS PlatformSdk.onCallBack(100,\"初始化成功\")")));
        assertEquals(PlatformSdk.ACTIVITY_ON_RESUME, PlatformSdk.getInstance().mActivityState);
        // setup has already driven the activity to resumed; pause moves it one step back.
        controller.pause();
        assertEquals(PlatformSdk.ACTIVITY_ON_PAUSE, PlatformSdk.getInstance().mActivityState);
    }
}
