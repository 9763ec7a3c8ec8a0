// Stand-in for an invented database component logger: writes to Logcat.
package database;

import android.util.Log;

public final class LogWrapper {
    private final String component;

    public LogWrapper(String component) {
        this.component = component;
    }

    public void debug(String message, Throwable error) {
        Log.d(component, message, error);
    }
}
