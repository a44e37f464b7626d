/*
 * Stand-in for the LayaAir engine's native bridge. The engine that runs the game can't be had
 * here; this only logs, under the tag "ConchJNI", what the app hands to it.
 */
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    private static final String TAG = "ConchJNI";

    public static void initNativeLibrary(String name, boolean debug) {
        Log.i(TAG, "initNativeLibrary " + name + " debug=" + debug);
    }

    /** Runs a script in the game's JavaScript context. */
    public static void RunJS(String script) {
        Log.i(TAG, "RunJS " + script);
    }
}
