/*
 * Result callback: a success text, or an error code with a message.
 */
package com.calnelor.platform.action;

public interface PlatformCallBack {
    void onSuccess(String result);

    void onFail(int errorCode, String errorMessage);
}
