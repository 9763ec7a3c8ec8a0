// Stand-in under an invented name for the player's logger: writes to Logcat.
package playerutil;

import android.util.Log;

public final class PlayerLog {
    private PlayerLog() {
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
