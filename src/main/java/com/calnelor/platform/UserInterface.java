/*
 * Base class for a channel's login executor, kept as a singleton that PlatformManager supplies on
 * first use. init stores the activity. sendThirdLoginInfoResult reports the stored
 * mThirdLoginMessage as code 102 to mPlatformSdkListener. This class never assigns that field, so
 * it must be set before that call. The optional hooks do nothing here. The AliYun IP list is held
 * for BaseAction to read when a login request is rerouted.
 */
package com.calnelor.platform;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInterface {
    // 执行登录的Act
    protected Activity mActivity;
    // sdk回调监听
    protected PlatformSdkListener mListener;
    // 登录回调监听
    protected PlatformSdkListener mPlatformSdkListener;
    // 渠道账号信息
    protected ThirdLoginMessage mThirdLoginMessage = new ThirdLoginMessage();

    /**
     * BaseAction uses only the first entry. A null or empty list leaves the request URL unchanged.
     */
    protected List<String> mAliYunIps;

    protected static UserInterface mUserInterface;

    /**
     * 添加sdk登录回调接口监听
     *
     * @param listener
     */
    public static void setListener(PlatformSdkListener listener) {
        // Goes through getInstance, so a first call here also creates the executor.
        getInstance().mListener = listener;
    }

    public static PlatformSdkListener getListener() {
        return getInstance().mListener;
    }

    /**
     * Created on first use through PlatformManager and then cached.
     */
    public static UserInterface getInstance() {
        if (mUserInterface == null) {
            mUserInterface = PlatformManager.findUserExecutor();
        }
        return mUserInterface;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public List<String> getAliYunIps() {
        return mAliYunIps;
    }

    public void setAliYunIps(List<String> aliYunIps) {
        this.mAliYunIps = aliYunIps;
    }

    public abstract void thirdLogin(PlatformSdkListener listener);

    /**
     * Adds the channel account to jsonObject and reports it as 102, login success.
     */
    public void sendThirdLoginInfoResult(JSONObject jsonObject) throws JSONException {
        jsonObject.put("uid", mThirdLoginMessage.uid);
        jsonObject.put("sessionid", mThirdLoginMessage.sessionid);
        jsonObject.put("username", mThirdLoginMessage.username);
        // A field that is still null is left out of the object, because JSONObject.put with a null
        // value removes the key.
        mPlatformSdkListener.onCallBack(102, jsonObject.toString());
    }

    /**
     * A channel that hands its own ids to the game returns true.
     */
    public boolean userPlatformLoginMsg() {
        return false;
    }

    public boolean isSupportFunction(String functionName) {
        return false;
    }

    public void callFunction(String functionName) {

    }

    public void callFunction(String functionName, Map<String, String> args) {

    }

    public void release() {

    }

    /**
     * The channel account of the last login.
     */
    public static class ThirdLoginMessage {
        private String username;
        private String sessionid;
        private String uid;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
