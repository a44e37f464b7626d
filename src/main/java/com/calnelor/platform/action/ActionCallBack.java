/*
 * BaseAction implements both methods and sends each one into parseResponse.
 */
package com.calnelor.platform.action;

/**
 * HttpAction's result: the response body on a 200, else a local error code (600, 700, 800).
 */
public interface ActionCallBack {
    void onComplete(String response);

    void onError(int errorCode, String errorMessage);
}
