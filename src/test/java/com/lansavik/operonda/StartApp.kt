/*
 * Drives the app's start path under Robolectric and prints what happens instead of asserting it.
 * The startup provider is set up before the activity is built, so whatever it initialises exists
 * when MainActivity is created with an alarm intent. The main looper is then drained, and the
 * calls MainActivity sent to Dart on the alarm channel are printed. Last, the test answers for
 * Flutter by invoking two methods on the same channel and printing each reply.
 */
package com.lansavik.operonda

import android.content.Intent
import androidx.startup.InitializationProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The start example (README): Robolectric brings up OperondaApplication, the manifest's startup
 * provider (which starts WorkManager) and MainActivity with an alarm intent, plays the Flutter side
 * for calls on native_alarms and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        // Android installs a process's content providers when it starts; Robolectric leaves that to us.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lansavik.operonda.androidx-startup")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction(NativeNotificationHelper.ACTION_SHOW_ALARM)
            .putExtra("notification_id", 10101)
            .putExtra("notification_title", "Shift start")
            .putExtra("notification_body", "Your shift starts now")
            .putExtra("alarm_payload", "{\"type\":\"shift_start\"}")
        // setup() takes the activity through create, start, resume and becoming visible, so
        // onCreate has seen the intent by the time get() returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs tasks posted to the main looper during startup, before the messages sent to Dart
        // are read below.
        ShadowLooper.idleMainLooper()
        val dart = activity.flutterEngine.dartExecutor
        for (call in dart.sentToDart(NativeAlarmPlugin.CHANNEL)) {
            println("MainActivity -> Flutter: ${call.method} ${call.arguments}")
        }
        for (method in listOf("getPendingAlarmIntent", "registerDailyAlarmWorker")) {
            // Both methods are called with null arguments, and each reply is printed whichever of
            // the three Result callbacks is used.
            dart.callFromDart(NativeAlarmPlugin.CHANNEL, MethodCall(method, null), object : MethodChannel.Result {
                override fun success(result: Any?) = println("Flutter <- $method: $result")
                override fun error(code: String, message: String?, details: Any?) =
                    println("Flutter <- $method error: $code $message")
                override fun notImplemented() = println("Flutter <- $method: not implemented")
            })
        }
    }
}
