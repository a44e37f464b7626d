/*
 * Every call builds a new executor, so callers keep their own copy; UserInterface.getInstance, for
 * one, caches the first UserExecutor it gets.
 */
package com.calnelor.platform;

import com.calnelor.platform.executor.PaymentExecutor;
import com.calnelor.platform.executor.PlatformExecutor;
import com.calnelor.platform.executor.UserExecutor;

/**
 * Makes this channel's executors.
 */
public class PlatformManager {
    public static PlatformSdk findPlatformExecutor() {
        return new PlatformExecutor();
    }

    public static PaymentInterface findPaymentExecutor() {
        return new PaymentExecutor();
    }

    public static UserInterface findUserExecutor() {
        return new UserExecutor();
    }
}
