/*
 * An adapter that registers with a BaseAction through addObserver and turns its Boolean
 * notification into one of two abstract calls.
 */
package com.calnelor.platform.action;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns a BaseAction's outcome into onSuccess(mData) or onFailure(code, message).
 */
public abstract class PlatformObserver implements Observer {
    protected BaseAction mAction;

    public PlatformObserver() {
    }

    public PlatformObserver(BaseAction action) {
        this.mAction = action;
    }

    public void setAction(BaseAction action) {
        this.mAction = action;
    }

    @Override
    public void update(Observable observable, Object success) {
        // A bound action takes precedence over the notifying observable. Without one, the
        // observable is cast, so it must be a BaseAction.
        BaseAction action = mAction != null ? mAction : (BaseAction) observable;
        // Boolean.TRUE.equals treats null or any non-Boolean argument as failure.
        if (Boolean.TRUE.equals(success)) {
            onSuccess(action.mData);
        } else {
            onFailure(action.mErrorCode, action.mErrorMessage);
        }
    }

    public abstract void onSuccess(Object result);

    public abstract void onFailure(int errorCode, String errorMessage);
}
