/*
 * Logs in through MiCommplatform.miLogin and handles the result in finishLoginProcess. On success
 * it fills mThirdLoginMessage with the nickname, session id and uid. Depending on
 * userPlatformLoginMsg(), that success either goes straight to the listener as code 603 with the
 * open id and session id in JSON, or is passed on through sendThirdLoginInfoResult. It also serves
 * the "exit" and "agree_protocol" functions through callFunction. thirdLogin must run first, since
 * it stores the listener that the login callback uses.
 */
package com.calnelor.platform.executor;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExecutor extends UserInterface implements OnLoginProcessListener {

    @Override
    public void thirdLogin(PlatformSdkListener listener) {
        // Stored for finishLoginProcess; the exit path reports through mListener instead.
        mPlatformSdkListener=listener;
        MiCommplatform.getInstance().miLogin(mActivity, this);


    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {

        switch (code) {
            case 0:
                // miAccountInfo must not be null for code 0; an empty nickname leaves any earlier
                // username in place.
                final String nickName = miAccountInfo.getNikename();
                if (!TextUtils.isEmpty(nickName)) {
                    mThirdLoginMessage.setUsername(nickName);
                }
                final String sessionId = miAccountInfo.getSessionId();
                final String openId = miAccountInfo.getUid();
                mThirdLoginMessage.setSessionid(sessionId);
                mThirdLoginMessage.setUid(openId);
                String key = miAccountInfo.getNikename();
                if (!TextUtils.isEmpty(key)) {
                    mThirdLoginMessage.setUsername(key);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // The 603 path returns the raw ids; the other path passes the still-empty
                    // jsonObject.
                    if (userPlatformLoginMsg()) {
                        jsonObject.put("platform_openid",openId);
                        jsonObject.put("platform_sessionid",sessionId);
                        mPlatformSdkListener.onCallBack(603
                                , jsonObject.toString());
                    }else {
                        sendThirdLoginInfoResult(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }




                break;
            // 用户取消登录
            case -12:
                // Cancellation and every other failure share code 106 and differ only in the
                // message text.
                mPlatformSdkListener.onCallBack(106,"取消登录");
                break;
            default:
               mPlatformSdkListener.onCallBack(106,"登录失败");
                break;
        }

    }

    @Override
    public boolean isSupportFunction(String functionName) {
        // A null functionName throws NullPointerException; any name other than these two is
        // answered by the base class.
        if (functionName.equals("exit")) {
            return true;
        } else if (functionName.equals("agree_protocol")) {
            return true;
        }
        return super.isSupportFunction(functionName);
    }

    /**
     * Calls that pass arguments do nothing here.
     */
    @Override
    public void callFunction(String functionName, Map<String, String> args) {

    }

    @Override
    public void callFunction(String functionName) {
        if (functionName.equals("exit")) {
            MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
                @Override
                public void onExit(int code) {

                    switch (code) {
                        // Only exit code 10001 reports code 112; other codes produce no callback.
                        case 10001:
                            mListener.onCallBack(112, "退出游戏");
                            break;
                    }

                }
            });
        } else if (functionName.equals("agree_protocol")) {
            // Records user consent again, as PlatformExecutor.init also does.
            MiCommplatform.getInstance().onUserAgreed(mActivity);
        }
    }
}
