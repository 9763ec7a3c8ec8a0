/*
 * Starts the real application and main activity under Robolectric and checks that each native
 * method channel is wired. Every plugin channel must answer a sample call with a result of the
 * expected type, and unknown methods must answer notImplemented. Registering the daily worker must
 * enqueue unique work. The startup provider is installed before the activity so that WorkManager
 * exists, and tearDown then drops that WorkManager.
 */
package com.lansavik.operonda

import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lansavik.operonda.scheduling.DailyAlarmWorker
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Clears the WorkManager singletons the startup provider created so later tests begin without
     * one.
     */
    @After fun tearDown() = stopWorkManager()

    private class Reply : MethodChannel.Result {
        // Starts as "unanswered" so a call that never replies can be told apart from a null
        // success. Errors become "error:" plus the code.
        var answer: Any? = "unanswered"
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error:$errorCode" }
        override fun notImplemented() { answer = "notImplemented" }
    }

    private fun call(activity: MainActivity, channel: String, method: String, args: Any? = null): Any? {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.callFromDart(channel, MethodCall(method, args), reply)
        // Replies posted to the main thread arrive only after the looper is idled.
        ShadowLooper.idleMainLooper()
        return reply.answer
    }

    @Test
    fun startsTheApplicationAndRegistersChannelsAndPlugins() {
        assertTrue(RuntimeEnvironment.getApplication() is OperondaApplication)
        // Android installs the manifest's providers at process start; Robolectric leaves that to us.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lansavik.operonda.androidx-startup")
        assertNotNull(WorkManagerImpl.getInstance())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(call(activity, NativeAlarmPlugin.CHANNEL, "getScheduledAlarms") is List<*>)
        assertTrue(call(activity, "com.lansavik.operonda/location_trust", "checkLocationEnvironment") is Map<*, *>)
        assertEquals(null, call(activity, "com.lansavik.operonda/nfc_reader_mode", "resume"))
        // The deep-link channel answers every method call with notImplemented.
        assertEquals("notImplemented", call(activity, "com.lansavik.operonda/deep_link", "anything"))
        assertTrue(call(activity, "com.lansavik.operonda/trusted_clock", "getMonotonicElapsedMs") is Long)
        assertEquals(null, call(activity, "com.lansavik.operonda/beacon_route_scan_strategy",
            "setRouteBackgroundScanEnabled", mapOf("enabled" to false)))
        assertEquals("notImplemented", call(activity, NativeAlarmPlugin.CHANNEL, "noSuchMethod"))

        assertEquals(true, call(activity, NativeAlarmPlugin.CHANNEL, "registerDailyAlarmWorker"))
        // The unique work name holds exactly one WorkInfo, and the worker's class name is among
        // its tags.
        val daily = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(DailyAlarmWorker.UNIQUE_WORK_NAME).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, daily.state)
        assertTrue(DailyAlarmWorker::class.java.name in daily.tags)
    }
}
