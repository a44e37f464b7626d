/*
 * Sets up the platform for this channel. init runs the base setup, records user consent with
 * MiCommplatform.onUserAgreed and reports code 100 to the UserInterface listener. The getters
 * return a fixed platform id, name and version.
 */
package com.calnelor.platform.executor;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SpecialScreen;

public class PlatformExecutor extends PlatformSdk {

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Consent is recorded on every init, before success is reported.
        MiCommplatform.getInstance().onUserAgreed(activity);
        UserInterface.getListener().onCallBack(100
                , "初始化成功");
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getPlatformId() {
        return "10038";
    }

    @Override
    public String getPlatformName() {
        return "xiaomi";
    }

    @Override
    public String getPlatformVersion() {
        return "3.3.0.6";
    }

    @Override
    public SpecialScreen getScreenInfo() {
        // Null means there is no special-screen information for this platform.
        return null;
    }
}
