// Stand-in under an obfuscated name for the camerax plugin's error reporter: a writes the failed
// call's name and its error to Logcat.
package io.flutter.plugins.camerax;

import android.util.Log;

public class u0_2 {
    public static void a(String call, Throwable error) {
        Log.e("CameraX", call, error);
    }
}
