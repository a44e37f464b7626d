/*
 * Tests what PlatformSdk does after MainActivity starts. This covers reading manifest meta-data
 * with defaults, choosing the callback mode, UserInterface's function calls, trimming the
 * permission list after a request, and showing the progress dialog only while resumed. setUp
 * clears the login IP list, so the first test can see init fetch it again.
 */
package com.calnelor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calnelor.TestSupport;
import com.calnelor.hlsgs.MainActivity;
import com.calnelor.platform.common.SdkBaseInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Cleared so that the wait below proves this init fetched the IPs. Without it, a list left
        // by an earlier test would already satisfy the wait.
        UserInterface.getInstance().setAliYunIps(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void initReadsMetaDataReportsAndFetchesLoginIps() {
        PlatformSdk sdk = PlatformSdk.getInstance();
        assertEquals(PlatformSdk.RELEASE, sdk.getEnv());
        assertEquals(PlatformSdk.ORIENTATION_LANDSCAPE, sdk.getOrientation());
        assertEquals("1.0.0", sdk.getSdkVersion());
        assertEquals("1001", SdkBaseInfo.getSdkAppId());
        assertEquals("1", SdkBaseInfo.getConfigId());
        assertEquals(PaymentInterface.CALL_BACK_URL_MODE_SELF, PaymentInterface.getInstance().getCallBackUrlMode());
        // The report made during init shows up in the ConchJNI log as a call whose arguments start
        // with 100.
        assertTrue(ShadowLog.getLogsForTag("ConchJNI").stream().anyMatch(log -> log.msg.contains("(100,")));
        TestSupport.waitFor(() -> UserInterface.getInstance().getAliYunIps() != null);
        assertEquals(1, UserInterface.getInstance().getAliYunIps().size());
    }

    @Test
    public void initFallbacksAndCallbackMode() throws Exception {
        // This is the installed package's own meta-data bundle, so edits to it are read by the
        // next init call.
        Bundle metaData = shadowOf(activity.getPackageManager())
            .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove(PlatformSdk.ENV_FLAG);
        metaData.remove(PlatformSdk.SDK_ORIENTATION);
        metaData.remove("sdk_version");
        metaData.putString(PaymentInterface.CALL_BACK_URL_MODE, "2");
        PlatformSdk sdk = PlatformSdk.getInstance();
        sdk.init(activity);
        // With the keys removed, init falls back to release, landscape and "1.0.0". A callback
        // mode of "2" selects game mode.
        assertEquals(PlatformSdk.RELEASE, sdk.getEnv());
        assertEquals(PlatformSdk.ORIENTATION_LANDSCAPE, sdk.getOrientation());
        assertEquals("1.0.0", sdk.getSdkVersion());
        assertEquals(PaymentInterface.CALL_BACK_URL_MODE_GAME, PaymentInterface.getInstance().getCallBackUrlMode());

        metaData.putString(PlatformSdk.ENV_FLAG, PlatformSdk.DEBUG);
        metaData.putInt(PlatformSdk.SDK_ORIENTATION, PlatformSdk.ORIENTATION_PORTRAIT);
        // "3" gives self mode again, the same mode the default start had.
        metaData.putString(PaymentInterface.CALL_BACK_URL_MODE, "3");
        sdk.init(activity);
        assertEquals(PlatformSdk.DEBUG, sdk.getEnv());
        assertEquals(PlatformSdk.ORIENTATION_PORTRAIT, sdk.getOrientation());
        assertEquals(PaymentInterface.CALL_BACK_URL_MODE_SELF, PaymentInterface.getInstance().getCallBackUrlMode());
    }

    @Test
    public void exitAndAgreeProtocolThroughCallFunction() {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        UserInterface.setListener(recorder);
        UserInterface user = UserInterface.getInstance();
        // Exit is answered through the listener as code 112.
        user.callFunction("exit");
        assertEquals("112|退出游戏", recorder.awaitResult());

        ShadowLog.clear();
        // agree_protocol is forwarded once to MiCommplatform.onUserAgreed, which logs it.
        user.callFunction("agree_protocol");
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").size());
        assertEquals("onUserAgreed", ShadowLog.getLogsForTag("MiCommplatform").get(0).msg);

        assertTrue(user.isSupportFunction("exit"));
        assertTrue(user.isSupportFunction("agree_protocol"));
        assertFalse(user.isSupportFunction("share"));
    }

    @Test
    public void permissionListAskedAndTrimmed() {
        String phone = Manifest.permission.READ_PHONE_STATE;
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        String camera = Manifest.permission.CAMERA;
        PlatformSdk sdk = PlatformSdk.getInstance();
        // getPermissionList returns the live list, so these additions are what requestPermission
        // asks for.
        sdk.getPermissionList().addAll(Arrays.asList(phone, location, camera));
        sdk.requestPermission();
        assertEquals(PlatformSdk.SDK_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Only location reports a rationale. After the result, the granted phone permission and
        // the camera, denied without a rationale, are removed, and only location remains.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        sdk.onRequestPermissionsResult(PlatformSdk.SDK_PERMISSION_CODE, new String[] { phone, location, camera },
            new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED });
        assertEquals(new ArrayList<>(Arrays.asList(location)), sdk.getPermissionList());
    }

    @Test
    public void progressShowsOnlyWhenResumed() {
        PlatformSdk sdk = PlatformSdk.getInstance();
        sdk.showProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        sdk.dismissProgress();
        assertFalse(progress.isShowing());

        // Once paused, showProgress shows no new dialog, so the latest dialog is still the old
        // one.
        controller.pause();
        sdk.showProgress();
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }
}
