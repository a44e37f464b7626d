/*
 * Requests a fixed certificate-set URL with POST and no query data, and hands the raw response
 * text to a PlatformCallBack without parsing it.
 */
package com.calnelor.platform.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class HuaWeiKeyAction extends BaseAction {
    private static final String HUAWEI_URL = "https://oauth-login.cloud.huawei.com/oauth2/v3/certs";

    private PlatformCallBack mCallBack;

    public HuaWeiKeyAction(Context context, PlatformCallBack callBack) {
        super(context);
        this.mCallBack = callBack;
    }

    @Override
    protected int getRequestType() {
        return HttpAction.HTTP_METHOD_POST;
    }

    @Override
    protected boolean getAliYunFlag() {
        return false;
    }

    @Override
    protected String getUrl() {
        // Besides returning the URL, getUrl stores it in the inherited mUrl field.
        mUrl = HUAWEI_URL;
        return mUrl;
    }

    @Override
    protected Map<String, String> getRequestGetData() {
        return null;
    }

    @Override
    public void putCustomData(Object... customData) {

    }


    /**
     * The body is empty, so this action never sets mData.
     */
    @Override
    protected void changeSuccessResult(JSONObject data) throws Exception {
    }

    @Override
    public void parseResponse() {
        // TextUtils.isEmpty is true for both null and "", so a missing or empty body goes to
        // onFail with the inherited error code and message.
        if(TextUtils.isEmpty(mResponse))
        {
            mCallBack.onFail(mErrorCode,mErrorMessage);
        }
        else
        {
            //todo 待确定返回数据
            mCallBack.onSuccess(mResponse);
        }
    }

    @Override
    protected boolean isYokaLogin() {
        return true;
    }
}
