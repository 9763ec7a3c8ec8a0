/*
 * Shared helpers for the alarm and worker tests, all acting on the Robolectric application. launch
 * sets up the shadows first: exact alarms allowed, media playable and players tracked. Activities
 * must therefore be started through it before call, schedule or fire are used. schedule and fire
 * go through the shadow AlarmManager, where the PendingIntent request code stands for the alarm
 * id. armed reads back what is scheduled and stored reads what is persisted. The WorkManager
 * helpers swap in a synchronous instance and later remove every instance. writeShiftConfig seeds
 * the shift plan into Flutter's preferences.
 */
package com.lansavik.operonda

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.Executor

// Plays the Flutter side of the job tests and reads what Android did.
val ctx: Application get() = RuntimeEnvironment.getApplication()
/**
 * The file name and the flutter. key prefix used below match how Flutter's shared_preferences
 * plugin stores values on Android.
 */
val flutterPrefs get() = ctx.getSharedPreferences("FlutterSharedPreferences", 0)
val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))
val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
/**
 * Top-level and so shared by every test in the process. launch clears it and its create listener
 * refills it.
 */
val players = mutableListOf<MediaPlayer>()

fun armed(): Map<Int, Long> =
    alarms.scheduledAlarms.associate { shadowOf(it.operation).requestCode to it.triggerAtTime }
/**
 * Ids from AlarmPersistence as a set, so only presence counts, not order or duplicates.
 */
fun stored(): Set<Int> = AlarmPersistence.loadAlarms(ctx).map { it.alarmId }.toSet()

/** A resumed MainActivity; exact alarms allowed and sounds playable, as on a device. */
fun launch(intent: Intent? = null): ActivityController<MainActivity> {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    // Every source reports a 1000 ms duration, so players can prepare and start.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    players.clear()
    // Every MediaPlayer created afterwards lands in players, which lets tests check
    // players.single().
    ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}
fun startApp() = launch().get()

fun MainActivity.call(method: String, args: Any? = null, channel: String = NativeAlarmPlugin.CHANNEL): Any? {
    // Stays "unanswered" if the handler has not replied by the time the looper is idle.
    var answer: Any? = "unanswered"
    flutterEngine.dartExecutor.callFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error:$errorCode" }
        override fun notImplemented() { answer = "notImplemented" }
    })
    ShadowLooper.idleMainLooper()
    return answer
}

fun MainActivity.sent(channel: String) = flutterEngine.dartExecutor.sentToDart(channel).map { it.method }

/**
 * Arms the alarm one hour ahead by default. It sends "T" plus the id as title, the payload as a
 * JSON string and "Halt" as dismiss label, and returns the channel's answer.
 */
fun MainActivity.schedule(id: Int, payload: Map<String, Any>, at: Long = System.currentTimeMillis() + 3_600_000) =
    call("scheduleNativeAlarm", mapOf("alarmId" to id, "triggerAtMillis" to at, "title" to "T$id",
        "payload" to JSONObject(payload).toString(), "dismissLabel" to "Halt"))

/** Android delivers the broadcast that an armed alarm holds. */
fun fire(id: Int) {
    // first throws NoSuchElementException if no armed alarm has this id. Idling afterwards lets
    // the receiver handle the broadcast.
    alarms.scheduledAlarms.first { shadowOf(it.operation).requestCode == id }.operation!!.send()
    ShadowLooper.idleMainLooper()
}

/** A synchronous WorkManager for the worker tests, in place of the one the startup provider brings up. */
fun startWorkManager(): WorkManager {
    // Runs each task on the calling thread, so enqueueing and running work finish before the call
    // returns.
    val direct = Executor { it.run() }
    val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(ctx, config, WorkManagerTaskExecutor(direct), true))
    return WorkManager.getInstance(ctx)
}

/** Forgets WorkManager, also the one the startup provider made, so the next test starts without it. */
fun stopWorkManager() {
    WorkManagerImpl.getInstance()?.workDatabase?.close()
    WorkManagerImpl.setDelegate(null)
    // Also nulls the private static default instance by reflection, so getInstance finds no
    // instance at all.
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
}

/**
 * Midnight UTC, shifted by whole days from today.
 */
fun utcDay(offset: Int): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
    add(Calendar.DAY_OF_YEAR, offset)
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}
/**
 * Converts Calendar's Sunday=1..Saturday=7 to ISO Monday=1..Sunday=7. Sunday gives (1+5)%7+1 = 7,
 * and Monday gives (2+5)%7+1 = 1.
 */
fun isoDay(offset: Int) = (utcDay(offset).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

/** A fixed week-2 shift, 08:00-16:00 with a 12:00 break of 30 minutes (or as given), on the given days (UTC). */
fun writeShiftConfig(configId: String, vararg days: Int, breakMinutes: Int? = 30) {
    // Each text maps to its own key, so titles and bodies read back as the key names.
    val texts = listOf("shiftStartTitle", "shiftStartBody", "shiftEndTitle", "shiftEndBody", "breakStartTitle",
        "breakStartBody", "breakEndTitle", "breakEndBody", "dismissLabel").associateWith { it }
    // A single week with index 2. Every weekday is present, and those outside days are inactive.
    val week = mapOf("weekIndex" to 2, "days" to (1..7).associate {
        "$it" to mapOf("isActive" to (it in days), "startTime" to "08:00", "endTime" to "16:00",
            "startBreakTime" to "12:00", "breakDurationMinutes" to breakMinutes)
    })
    // The zone is fixed to UTC to match utcDay and isoDay. commit writes synchronously so the
    // native side can read the values at once.
    flutterPrefs.edit().putString("flutter.shift_alarm_timezone", "UTC").putString("flutter.shift_alarm_config",
        JSONObject(mapOf("configId" to configId, "shiftName" to "Day", "shiftType" to "fixed", "userId" to "u1",
            "orgId" to "o1", "weeks" to listOf(week), "texts" to texts)).toString()).commit()
}
