/*
 * POSTs the caller's order map as a JSON body to the release or test create-order endpoint.
 * putCustomData must run first with that map as its first argument, because getRequestGetData
 * returns it. On success the reply's trade_code is written back into the same map, and the reply
 * becomes mData.
 */
package com.calnelor.platform.action;

import android.content.Context;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for an order. The reply's trade_code goes into the orders map, where
 * PayCallback and thirdPay read it.
 */
public class RequestOrderAction extends BaseAction {
    private Map<String, String> mOrders;

    public RequestOrderAction(Context context) {
        super(context);
    }

    @Override
    protected int getRequestType() {
        return HttpAction.HTTP_METHOD_POST;
    }

    @Override
    protected boolean getAliYunFlag() {
        // True while PaymentInterface retries after a timeout.
        return PaymentInterface.getInstance().isAliYunFlag();
    }

    @Override
    protected String getUrl() {
        if (PlatformSdk.getInstance().getEnv().equals(PlatformSdk.RELEASE)) {
            mUrl = "https://pay.example/pay/createOrder";
        } else {
            mUrl = "http://paytest.example/pay/createOrder";
        }
        return mUrl;
    }

    @Override
    protected Map<String, String> getRequestGetData() {
        return mOrders;
    }

    @Override
    public void putCustomData(Object... customData) {
        mOrders = (Map<String, String>) customData[0];
    }

    @Override
    protected void changeSuccessResult(JSONObject data) throws Exception {
        // getString throws when trade_code is missing; parseResponse reports that as a failure,
        // and this call does not assign mData.
        mOrders.put("trade_code", data.getString("trade_code"));
        this.mData = data;
    }
}
