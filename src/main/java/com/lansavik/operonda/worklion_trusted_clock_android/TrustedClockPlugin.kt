/*
 * Registers the "trusted_clock" channel when attached to the engine and keeps the channel and
 * application context until detach. Time-change observation follows the activity lifecycle.
 * Attaching or reattaching starts a receiver, and every detach stops it. The receiver needs the
 * stored context, so it can only start after engine attachment. timeReceiver is the shared state
 * that makes start and stop idempotent.
 */
package com.lansavik.operonda.worklion_trusted_clock_android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/**
 * Expone el tiempo monotónico del sistema (SystemClock.elapsedRealtime())
 * a Dart y le avisa cuando cambian la hora o la zona horaria del sistema.
 */
class TrustedClockPlugin :
    FlutterPlugin,
    MethodCallHandler,
    ActivityAware {
    private var channel: MethodChannel? = null
    private var applicationContext: Context? = null
    /**
     * Non-null only while a receiver is registered. The start and stop methods check it, so
     * repeated lifecycle calls neither register twice nor unregister twice.
     */
    private var timeReceiver: BroadcastReceiver? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { methodChannel ->
            methodChannel.setMethodCallHandler(this)
        }
    }

    /**
     * The receiver is stopped before applicationContext is cleared, because unregistering needs
     * that context.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        stopObservingTimeChanges()
        channel?.setMethodCallHandler(null)
        channel = null
        applicationContext = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getMonotonicElapsedMs" -> result.success(SystemClock.elapsedRealtime())
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        startObservingTimeChanges()
    }

    /**
     * During a configuration change the receiver is unregistered until reattachment, so time
     * changes in that gap produce no callback.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        stopObservingTimeChanges()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        startObservingTimeChanges()
    }

    override fun onDetachedFromActivity() {
        stopObservingTimeChanges()
    }

    private fun startObservingTimeChanges() {
        if (timeReceiver != null) {
            return
        }
        // Without a context, nothing is registered and timeReceiver stays null, so a later start
        // can try again.
        val context = applicationContext ?: return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receivedContext: Context?, intent: Intent?) {
                // No arguments are sent. If the channel was already cleared, the call is skipped.
                channel?.invokeMethod("onSystemTimeChanged", null)
            }
        }
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // From Android 13 (API 33) the receiver is registered as not exported, so other apps
        // cannot send broadcasts to it. Older versions lack this flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(receiver, intentFilter)
        }
        timeReceiver = receiver
    }

    private fun stopObservingTimeChanges() {
        val receiver = timeReceiver ?: return
        // The field is cleared before unregistering, so any later start registers a fresh
        // receiver.
        timeReceiver = null
        applicationContext?.unregisterReceiver(receiver)
    }

    companion object {
        private const val CHANNEL = "com.lansavik.operonda/trusted_clock"
    }
}
