/*
 * Queries an order's status with GET. The URL path is built from the app id and the config prefix
 * in the manifest meta data, plus the platform id. The query carries orderid and any extra entries
 * supplied through putCustomData. A successful JSON result is logged and kept in mData.
 */
package com.calnelor.platform.action;

import android.content.Context;

import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.common.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryOrderAction extends BaseAction {
    /***
     * 定义order返回键常量
     */
    public static final String ORDER_RESULT = "code";//返回结果
    public static final String ORDER_RSA_CHECK_RESULT = "rsa_check_result";//rsa检测结果
    public static final String ORDER_CHECK_STATUS = "status";//检测状态

    /**
     * Extra query entries; created in the constructor so never null, and they accumulate across
     * putCustomData calls.
     */
    private Map<String, String> mExtMap;

    public String mOrderId;


    public QueryOrderAction(Context context) {
        super(context);
        mExtMap = new HashMap<>();
    }

    @Override
    protected int getRequestType() {
        return HttpAction.HTTP_METHOD_GET;
    }

    @Override
    protected boolean getAliYunFlag() {
        return false;
    }

    @Override
    protected String getUrl() {

        // Concatenating with "" turns a null platform id into the text "null".
        String channelId = "" + PlatformSdk.getInstance().getPlatformId();
        String gameId = SystemUtils.getMetaData(mContext, PlatformSdk.META_SDK_APP_ID);
        String prefix = SystemUtils.getMetaData(mContext, PlatformSdk.META_SDK_CONFIG);
        String url;
        // Only the exact value "release" selects the production host; any other value uses the
        // test host. getEnv() must not return null.
        if (PlatformSdk.getInstance().getEnv().equals(PlatformSdk.RELEASE)) {
            // For example, gameId 123, prefix cfg and channelId 10038 give a path ending in
            // /anySdkNotify/123/cfg/10038.
            url = "https://pay.example/pay/anySdkNotify/" + gameId + "/" + prefix + "/" + channelId;
        } else {
            url = "http://paytest.example/pay/anySdkNotify/" + gameId + "/" + prefix + "/" + channelId;
        }
        return url;

    }

    @Override
    protected Map<String, String> getRequestGetData() {

        Map<String, String> map = new HashMap<>();
        // An extra entry with the key "orderid" replaces this value, because the extras are added
        // after it.
        map.put("orderid",mOrderId);
        if(mExtMap.size()>0)
        {
            map.putAll(mExtMap);
        }

        map.putAll(mExtMap);
        return map;
    }

    @Override
    public void putCustomData(Object... customData) {
        // customData[0] must be the order id as a String; an empty array throws
        // ArrayIndexOutOfBoundsException and a non-String throws ClassCastException.
        mOrderId = (String) customData[0];
        if (customData.length > 1) {
            // The optional second element must be a Map<String, String>; the cast is unchecked, so
            // wrong element types fail only when the values are read.
            Map<String, String> extMap = (Map<String, String>) customData[1];
            this.mExtMap.putAll(extMap);
        }
    }

    @Override
    protected void changeSuccessResult(JSONObject data) throws Exception {
        SystemUtils.showAllLog(data.toString(),true);
        this.mData = data;
    }

}
