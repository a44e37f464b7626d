/*
 * Template for one HTTP request whose outcome is published through java.util.Observable.
 * beginDoRequest asks the subclass for the URL, parameters and method, and packs a query or a JSON
 * body. It can then swap the host for an AliYun IP and hands the request to HttpAction with itself
 * as the callback. Both callbacks end in parseResponse, which lets changeSuccessResult fill mData
 * and then notifies observers with a Boolean.
 */
package com.calnelor.platform.action;

import android.content.Context;
import android.text.TextUtils;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.UserInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

/**
 * One request to a server. beginDoRequest sends it through HttpAction, and the observers are told
 * the outcome: notifyObservers(true) with mData on success, notifyObservers(false) with mErrorCode
 * and mErrorMessage on failure.
 */
public abstract class BaseAction extends Observable implements ActionCallBack {
    protected Context mContext;
    protected String mUrl;
    protected String mResponse;
    protected int mErrorCode;
    protected String mErrorMessage;
    /**
     * Set only by subclasses in changeSuccessResult; PlatformObserver reads it directly on
     * success.
     */
    protected JSONObject mData;

    public BaseAction(Context context) {
        this.mContext = context;
    }

    /**
     * HttpAction.HTTP_METHOD_GET or HttpAction.HTTP_METHOD_POST.
     */
    protected abstract int getRequestType();

    /**
     * True when the request goes to the first AliYun IP instead of the URL's host.
     */
    protected abstract boolean getAliYunFlag();

    protected abstract String getUrl();

    /**
     * The query of a GET or the JSON body of a POST; null for none.
     */
    protected abstract Map<String, String> getRequestGetData();

    public abstract void putCustomData(Object... customData);

    protected abstract void changeSuccessResult(JSONObject data) throws Exception;

    /**
     * True when the request belongs to login, so the login IPs are used.
     */
    protected boolean isYokaLogin() {
        return false;
    }

    public void beginDoRequest() {
        HttpAction httpAction = new HttpAction(mContext);
        String url = getUrl();
        Map<String, String> data = getRequestGetData();
        if (data != null) {
            // A GET folds the map into the URL's query. Any other method sends the map as a flat
            // JSON object body, so {type=login} becomes {"type":"login"}.
            if (getRequestType() == HttpAction.HTTP_METHOD_GET) {
                url = httpAction.packGetUrl(url, data);
            } else {
                httpAction.setPostRawContent(new JSONObject(data).toString());
            }
        }
        // Runs after the query is packed, so the host swap below carries the query string along.
        if (getAliYunFlag()) {
            List<String> ips = isYokaLogin() ? UserInterface.getInstance().getAliYunIps()
                : PaymentInterface.getInstance().getAliYunIps();
            if (ips != null && !ips.isEmpty()) {
                try {
                    URL u = new URL(url);
                    // getFile is the path plus query, so only the host changes. A missing port
                    // stays -1 and remains unspecified. A malformed URL is logged and sent
                    // unchanged.
                    url = new URL(u.getProtocol(), ips.get(0), u.getPort(), u.getFile()).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        httpAction.doHttpAction(getRequestType(), url, this);
    }

    @Override
    public void onComplete(String response) {
        mResponse = response;
        parseResponse();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        parseResponse();
    }

    public void parseResponse() {
        boolean success = false;
        // A null or empty body is a failure that leaves onError's code and message as they were.
        // If the body is not JSON or changeSuccessResult throws, only the message is replaced and
        // the previous mErrorCode is kept.
        if (!TextUtils.isEmpty(mResponse)) {
            try {
                changeSuccessResult(new JSONObject(mResponse));
                success = true;
            } catch (Exception e) {
                mErrorMessage = "response is not valid: " + e.getMessage();
            }
        }
        // Observable notifies only after setChanged; without it, notifyObservers would do nothing.
        setChanged();
        notifyObservers(success);
    }
}
