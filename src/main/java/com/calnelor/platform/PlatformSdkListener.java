/*
 * One callback carries every SDK result as a numeric code plus a text message.
 */
package com.calnelor.platform;

/**
 * Receives the SDK's results. Codes: 100 init, 102 login, 106 login cancelled or failed, 112 exit,
 * 200/201/202 pay success/failure/cancel.
 */
public interface PlatformSdkListener {
    void onCallBack(int code, String message);
}
