/*
 * Test helpers. startServer turns any start failure into an AssertionError. waitFor polls a
 * condition while draining the Robolectric main looper. Recorder collects listener results across
 * threads.
 */
package com.calnelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnelor.platform.PlatformSdkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server and waits for work done on other threads. */
public class TestSupport {
    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper on each pass, so callbacks posted from network threads run; the 10
        // ms sleep gives those threads time to progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check after the loop, so a condition met on the final pass still
        // succeeds and a real timeout fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener that keeps each result as "code|message". */
    public static class Recorder implements PlatformSdkListener {
        /**
         * Synchronized, so adds from a callback thread and reads from the test thread do not race.
         */
        public final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onCallBack(int code, String message) {
            results.add(code + "|" + message);
        }

        public String awaitResult() {
            waitFor(() -> !results.isEmpty());
            // Returns only the first result; any later ones stay in the list.
            return results.get(0);
        }
    }
}
