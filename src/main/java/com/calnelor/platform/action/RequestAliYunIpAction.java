/*
 * Sends a GET with a single type parameter, taken from setHostType, to the release or test
 * endpoint chosen by PlatformSdk's environment. The whole reply object becomes mData, and none of
 * its fields are checked.
 */
package com.calnelor.platform.action;

import android.content.Context;

import com.calnelor.platform.PlatformSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for the AliYun IPs of one host type ("login" or "pay"). The reply
 * {"type": ..., "ips": [...]} becomes mData.
 */
public class RequestAliYunIpAction extends BaseAction {
    private String mHostType;

    public RequestAliYunIpAction(Context context) {
        super(context);
    }

    public void setHostType(String hostType) {
        this.mHostType = hostType;
    }

    @Override
    protected int getRequestType() {
        return HttpAction.HTTP_METHOD_GET;
    }

    @Override
    protected boolean getAliYunFlag() {
        // Always false, so this IP lookup goes to its named host even when other requests are
        // rerouted.
        return false;
    }

    @Override
    protected String getUrl() {
        // Any environment other than RELEASE selects the test endpoint, which uses plain HTTP.
        if (PlatformSdk.getInstance().getEnv().equals(PlatformSdk.RELEASE)) {
            mUrl = "https://pay.example/pay/aliyunIps";
        } else {
            mUrl = "http://paytest.example/pay/aliyunIps";
        }
        return mUrl;
    }

    @Override
    protected Map<String, String> getRequestGetData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", mHostType);
        return map;
    }

    @Override
    public void putCustomData(Object... customData) {

    }

    @Override
    protected void changeSuccessResult(JSONObject data) throws Exception {
        this.mData = data;
    }
}
