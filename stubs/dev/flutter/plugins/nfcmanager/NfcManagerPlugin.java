// Stand-in for the nfc_manager Flutter plugin (not served): a and d take the outcome of a reply
// from Dart and write it to Logcat.
package dev.flutter.plugins.nfcmanager;

import android.util.Log;

public class NfcManagerPlugin {
    private static final String TAG = "NfcManagerPlugin";

    public static void a(Object outcome) {
        Log.i(TAG, "a: " + outcome);
    }

    public static void d(Object outcome) {
        Log.i(TAG, "d: " + outcome);
    }
}
