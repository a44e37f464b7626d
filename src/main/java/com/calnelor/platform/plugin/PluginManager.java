/*
 * A singleton created on first use, whose lifecycle hooks all have empty bodies, so any call in
 * any order has no effect.
 */
package com.calnelor.platform.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Carries the game's lifecycle to the statistics plugins. This channel has none, so each call
 * ends here.
 */
public class PluginManager {
    private static PluginManager mPluginManager;

    public static PluginManager getInstance() {
        // Created on first call; the instance holds no state.
        if (mPluginManager == null) {
            mPluginManager = new PluginManager();
        }
        return mPluginManager;
    }

    public void init(Activity activity) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
