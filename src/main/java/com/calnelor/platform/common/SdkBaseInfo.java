/*
 * Caches two manifest meta-data values in static fields. init must run with a context before the
 * getters are used; they return null until then, or when a key is absent.
 */
package com.calnelor.platform.common;

import android.content.Context;

import com.calnelor.platform.PlatformSdk;

/**
 * The game's app id and config id from the manifest meta-data.
 */
public class SdkBaseInfo {
    private static String mSdkAppId;
    private static String mConfigId;

    public static void init(Context context) {
        mSdkAppId = SystemUtils.getMetaData(context, PlatformSdk.META_SDK_APP_ID);
        mConfigId = SystemUtils.getMetaData(context, PlatformSdk.META_SDK_CONFIG);
    }

    public static String getSdkAppId() {
        return mSdkAppId;
    }

    public static String getConfigId() {
        return mConfigId;
    }
}
