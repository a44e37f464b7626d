/*
 * Stand-in for the Xiaomi game SDK's entry point (sign-in, billing and exit dialog services that
 * can't be had here). Each call answers at once through the listener it is given and is logged
 * under the tag "MiCommplatform". Billing answers unpaid and sign-in answers a failure unless a
 * test's own call sets another answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    /** Pay answer when nothing was set: not paid. */
    public static final int PAY_FAILURE = -18003;
    /** Login answer when no account was set. */
    public static final int LOGIN_FAILURE = -102;
    public static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform sInstance;

    private int mPayResult = PAY_FAILURE;
    private int mLoginResult = LOGIN_FAILURE;
    private MiAccountInfo mAccount;

    public static MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    /** For tests: the code miUniPay answers with. */
    public void setPayResult(int code) {
        mPayResult = code;
    }

    /** For tests: the code and account miLogin answers with. */
    public void setLoginResult(int code, MiAccountInfo account) {
        mLoginResult = code;
        mAccount = account;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin -> " + mLoginResult);
        listener.finishLoginProcess(mLoginResult, mLoginResult == 0 ? mAccount : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo + " -> " + mPayResult);
        listener.finishPayProcess(mPayResult);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        // No dialog is shown here; the listener gets EXIT_CONFIRMED at once. The real SDK asks the
        // user first.
        Log.i(TAG, "miAppExit -> " + EXIT_CONFIRMED);
        listener.onExit(EXIT_CONFIRMED);
    }
}
