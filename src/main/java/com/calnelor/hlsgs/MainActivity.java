/*
 * Hosts the game and connects it to the channel SDK layer. onCreate stores the activity in
 * _instance, registers a listener that turns each SDK result into a PlatformSdk.onCallBack(code,
 * message) script run through ConchJNI.RunJS, and then calls init. Each lifecycle, result and
 * configuration callback is passed on to PlatformSdk.getInstance() after the superclass call.
 * onDestroy is the exception: it releases the SDK first.
 */
package com.calnelor.hlsgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.common.SystemUtils;

import org.json.JSONObject;

import layaair.game.browser.ConchJNI;

/**
 * The game screen. The engine draws the game; this activity wires the channel SDK to it: the SDK
 * listener hands every code and message to the game through ConchJNI, and the lifecycle is
 * forwarded to PlatformSdk.
 */
public class MainActivity extends Activity {
    /**
     * Holds the most recently created MainActivity. It is set in onCreate, and this class never
     * resets it.
     */
    public static MainActivity _instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        // The listener must be set before init, which reports 100 through it.
        PlatformSdk.setListener(new PlatformSdkListener() {
            @Override
            public void onCallBack(int code, String message) {
                // JSONObject.quote wraps the message in double quotes and escapes any quotes,
                // backslashes and control characters inside it, so the message always forms one
                // string literal. Code 100 with message M gives the script
                // PlatformSdk.onCallBack(100,"M").
                ConchJNI.RunJS("PlatformSdk.onCallBack(" + code + "," + JSONObject.quote(message) + ")");
            }
        });
        PlatformSdk.getInstance().init(this);
    }

    /**
     * The application meta-data value as text, else defaultValue.
     */
    public static String getMetaDataStr(Context context, String name, String defaultValue) {
        // getMetaData already turns numeric values into text and gives null for a missing key or
        // missing package info, so only absence falls back to defaultValue.
        String value = SystemUtils.getMetaData(context, name);
        return value == null ? defaultValue : value;
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformSdk.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSdk.getInstance().onReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, so the SDK tears down while the activity has not yet
        // run its own teardown.
        PlatformSdk.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformSdk.getInstance().onConfigurationChanged(newConfig);
    }
}
