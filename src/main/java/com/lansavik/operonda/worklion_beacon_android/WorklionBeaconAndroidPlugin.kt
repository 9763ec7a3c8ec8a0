/*
 * Lets Dart switch the AltBeacon library in and out of one fixed scanning mode over a method
 * channel. onAttachedToEngine keeps the application context and makes this object the channel
 * handler. onMethodCall passes the "enabled" argument to setRouteBackgroundScanEnabled, which
 * either applies adjusted BeaconManager settings or calls revertSettings. A process-wide flag in
 * the companion object records whether the adjusted settings are in place, so a repeated call with
 * the same value does nothing.
 */
package com.lansavik.operonda.worklion_beacon_android

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Settings

class WorklionBeaconAndroidPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var applicationContext: Context
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setRouteBackgroundScanEnabled" -> {
                // A missing or null "enabled" argument counts as false, so such a call turns the
                // mode off.
                val enabled = call.argument<Boolean>("enabled") ?: false
                setRouteBackgroundScanEnabled(applicationContext, enabled)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private fun setRouteBackgroundScanEnabled(context: Context, enabled: Boolean) {
        if (enabled) {
            // The flag lives in the companion object, so it is shared by every plugin instance in
            // the process, and a second enable does not reapply the settings.
            if (routeBackgroundScanEnabled) {
                return
            }

            val beaconManager = BeaconManager.getInstanceForApplication(context)
            val backgroundServiceStrategy = Settings.BackgroundServiceScanStrategy()
            // Only the scan periods, the scan strategy and the last flag are set; the rest keep their defaults.
            beaconManager.adjustSettings(
                Settings(
                    null,
                    null,
                    null,
                    Settings.ScanPeriods(
                        FOREGROUND_SCAN_PERIOD_MS,
                        FOREGROUND_BETWEEN_SCAN_PERIOD_MS,
                        BACKGROUND_SCAN_PERIOD_MS,
                        BACKGROUND_BETWEEN_SCAN_PERIOD_MS,
                    ),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    backgroundServiceStrategy,
                    true,
                ),
            )
            // The flag is set only after adjustSettings returns, so if that call throws, the flag
            // stays false and a later enable tries again.
            routeBackgroundScanEnabled = true
        } else {
            // revertSettings is called only when this plugin has applied its own settings; a
            // disable without an earlier enable leaves the manager untouched.
            if (!routeBackgroundScanEnabled) {
                return
            }

            BeaconManager.getInstanceForApplication(context).revertSettings()
            routeBackgroundScanEnabled = false
        }
    }

    companion object {
        private const val CHANNEL = "com.lansavik.operonda/beacon_route_scan_strategy"
        /**
         * Foreground and background use the same timing: each cycle scans for 1,100 ms, then waits
         * 500 ms, which gives a 1,600 ms cycle.
         */
        private const val FOREGROUND_SCAN_PERIOD_MS = 1_100L
        private const val FOREGROUND_BETWEEN_SCAN_PERIOD_MS = 500L
        private const val BACKGROUND_SCAN_PERIOD_MS = 1_100L
        private const val BACKGROUND_BETWEEN_SCAN_PERIOD_MS = 500L

        /**
         * Volatile makes a write to the flag on one thread visible to calls running on other
         * threads.
         */
        @Volatile
        private var routeBackgroundScanEnabled = false
    }
}
