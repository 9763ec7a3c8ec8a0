// Stand-in under an invented name for the media library's log and argument checks.
package util;

import android.util.Log;

public final class MediaUtil {
    private MediaUtil() {
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
