/*
 * Answers one Flutter method-channel call, checkLocationEnvironment, with a map of two booleans
 * about the device's location setup; any other method name is reported back as not implemented.
 * The handler is installed on the engine's binary messenger and keeps the context passed to
 * register for every later call.
 */
package com.lansavik.operonda

import android.content.Context
import android.provider.Settings

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

object LocationTrustPlugin {
    const val CHANNEL = "com.lansavik.operonda/location_trust"

    fun register(flutterEngine: FlutterEngine, context: Context) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "checkLocationEnvironment" -> {
                        result.success(
                            mapOf(
                                "mockLocationAppSelected" to isMockLocationAppSelected(context),
                                "developerSettingsEnabled" to isDeveloperSettingsEnabled(context),
                            )
                        )
                    }
                    else -> result.notImplemented()
                }
            }
    }

    /**
     * Returns false.
     */
    private fun isMockLocationAppSelected(@Suppress("UNUSED_PARAMETER") context: Context): Boolean {
        // Always reports that no mock location app is selected.
        return false
    }

    /**
     * Reads the global developer-options setting, treating a missing value as 0; any nonzero value
     * counts as enabled, and a failed read counts as disabled.
     */
    private fun isDeveloperSettingsEnabled(context: Context): Boolean {
        return try {
            @Suppress("DEPRECATION")
            Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
        } catch (_: Exception) {
            false
        }
    }
}
