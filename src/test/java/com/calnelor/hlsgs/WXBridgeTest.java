/*
 * Checks that WXBridge.SubscribeMiniProgramMsg turns a JSON message into a WeChat mini-program
 * launch request. A Robolectric shadow replaces sendReq on the SDK's API class and keeps the
 * request and the API object's appId in static fields. The test builds MainActivity first and then
 * reads those statics.
 */
package com.calnelor.hlsgs;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WXBridgeTest.ShadowWXApi.class)
public class WXBridgeTest {
    /** The WeChat app's side, which these machines lack: it records what was sent to it. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    public static class ShadowWXApi {
        /**
         * Static because the test cannot reach the shadow instance. They hold only the last call
         * and are never reset between tests.
         */
        static String appId;
        static BaseReq request;

        @RealObject
        Object real;

        @Implementation
        protected boolean sendReq(BaseReq req) {
            // appId is read from the real object by reflection, so the test sees the id the API
            // was actually created with.
            appId = ReflectionHelpers.getField(real, "appId");
            request = req;
            return true;
        }
    }

    @Test
    public void opensTheMiniProgram() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WXBridge.SubscribeMiniProgramMsg("{\"userName\":\"gh_stub\",\"path\":\"pages/sub?x=1\"}");

        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) ShadowWXApi.request;
        assertEquals("gh_stub", req.userName);
        assertEquals("pages/sub?x=1", req.path);
        // The message carries no type, so the request is expected to use the release type.
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType);
        assertEquals("wx_app_id_placeholder", ShadowWXApi.appId);
    }
}
