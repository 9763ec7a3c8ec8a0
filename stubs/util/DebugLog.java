// Stand-in for an invented debug logger: writes to Logcat.
package util;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
