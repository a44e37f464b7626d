/*
 * Static helpers for the SDK layer: reading manifest meta-data as text, logging under one tag,
 * switching a window to immersive full screen, and checking whether the app's process is in the
 * foreground.
 */
package com.calnelor.platform.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.List;

public class SystemUtils {
    private static final String TAG = "PlatformSdk";

    /**
     * The application meta-data value as text (aapt stores numbers as Integer), or null.
     */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
            // A manifest without any meta-data gives a null bundle, which is treated like a
            // missing key.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showAllLog(String message) {
        showAllLog(message, false);
    }

    /**
     * important lines go out at info level, the others at debug level.
     */
    public static void showAllLog(String message, boolean important) {
        if (important) {
            Log.i(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }

    public static void hideSystemUi(Activity activity) {
        // HIDE_NAVIGATION and FULLSCREEN hide both bars. The LAYOUT flags keep the content laid
        // out as if the bars were absent, so nothing jumps when they appear. IMMERSIVE_STICKY
        // makes a swipe show the bars only for a moment.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * True when the activity is alive and its process is the foreground one.
     */
    public static boolean isForeground(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list counts as not in the foreground. Only the process named exactly after the
        // package is checked, and the first such match decides.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(activity.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
