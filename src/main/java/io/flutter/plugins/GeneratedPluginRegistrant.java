/*
 * Adds two plugins to a Flutter engine's plugin registry; the class holds only static code, and
 * its private constructor blocks instances.
 */
package io.flutter.plugins;

import android.util.Log;

import com.lansavik.operonda.worklion_beacon_android.WorklionBeaconAndroidPlugin;
import com.lansavik.operonda.worklion_trusted_clock_android.TrustedClockPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine; FlutterActivity finds it by name.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        // Each registration has its own try, so a plugin whose construction or add throws is
        // logged under TAG and the next one still registers.
        try {
            flutterEngine.getPlugins().add(new TrustedClockPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin worklion_trusted_clock_android", e);
        }
        try {
            flutterEngine.getPlugins().add(new WorklionBeaconAndroidPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin worklion_beacon_android", e);
        }
    }
}
