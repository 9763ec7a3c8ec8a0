// Stand-in for an invented platform helper: the device's SDK level and track type names.
package util;

import android.os.Build;

public final class Platform {
    public static int SDK_INT = Build.VERSION.SDK_INT;

    private Platform() {
    }

    public static String trackTypeName(int trackType) {
        switch (trackType) {
            case 1: return "audio";
            case 2: return "video";
            case 3: return "text";
            case 4: return "image";
            default: return "unknown (" + trackType + ")";
        }
    }
}
