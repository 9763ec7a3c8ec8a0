/*
 * Exercises the native alarm method channel through a started MainActivity. It covers scheduling
 * and cancelling persisted alarms, alarm volume and playback, and snooze chaining up to its
 * maximum. It also covers actioned marks, which silence a ringing alarm and are cleared or adopted
 * by plan identity. The show-alarm intent handed to Flutter and the daily worker's registration
 * and run are checked last. Alarms are fired through the shadow AlarmManager, and results are read
 * from armed, stored, notifications and players. tearDown removes WorkManager after each test.
 */
package com.lansavik.operonda

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.view.WindowManager
import androidx.work.WorkInfo
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkManagerImpl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class NativeAlarmChannelTest {
    private val now = System.currentTimeMillis()
    /**
     * Identity of org o1, user u1 and config c1, matching the payload fields used below.
     */
    private val plan = AlarmActionTracker.planIdentity("o1", "u1", "c1")

    @After fun tearDown() = stopWorkManager()

    @Test
    fun schedulesListsAndCancelsStoredAlarms() {
        val app = startApp()
        val at = now + 3_600_000
        assertEquals(true, app.schedule(5, mapOf("type" to "shift_start"), at))
        assertEquals(mapOf(5 to at), armed())
        // The listing fills in an empty body and the "alarm" sound name when these were not sent.
        assertEquals(listOf(mapOf("alarmId" to 5, "triggerAtMillis" to at, "title" to "T5", "body" to "",
            "payload" to "{\"type\":\"shift_start\"}", "soundName" to "alarm")), app.call("getScheduledAlarms"))
        assertEquals(true, app.call("cancelNativeAlarm", mapOf("alarmId" to 5)))
        assertEquals(emptyList<Any>(), app.call("getScheduledAlarms"))
        assertEquals(emptyMap<Int, Long>(), armed())

        // Without an alarmId the call still succeeds, and the alarm is armed and stored as id 0.
        assertEquals(true, app.call("scheduleNativeAlarm", mapOf("triggerAtMillis" to at)))
        assertEquals(setOf(0), armed().keys + stored())
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // When exact alarms are not allowed, scheduling answers false and nothing new is armed or
        // stored.
        assertEquals(false, app.schedule(6, emptyMap()))
        assertEquals(setOf(0), armed().keys + stored())
    }

    @Test
    fun playsTheAlarmSoundLoopingAndSetsTheAlarmVolume() {
        val app = startApp()
        val audio = ctx.getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0)
        // Raising to the maximum answers the previous volume, 2, so a caller can restore it later.
        assertEquals(2, app.call("setAlarmVolumeToMax"))
        assertEquals(max, app.call("getAlarmVolume"))
        assertEquals(max, app.call("getMaxAlarmVolume"))
        assertEquals(true, app.call("restoreAlarmVolume", mapOf("volume" to 1)))
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM))

        // Playing loops the raw alarm resource with alarm usage. It also raises the alarm stream
        // back to its maximum after the restore to 1.
        assertEquals(true, app.call("playAlarmSound"))
        val player = players.single()
        assertTrue(player.isPlaying && player.isLooping)
        assertEquals(Uri.parse("android.resource://${ctx.packageName}/${R.raw.alarm}"), shadowOf(player).sourceUri)
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(player).audioAttributes.usage)
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM))

        app.schedule(5, emptyMap())
        fire(5)
        // A fired alarm holds a wake lock and plays, and stopAlarmSound must release both.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld && players.last().isPlaying)
        assertEquals(true, app.call("stopAlarmSound"))
        assertFalse(lock.isHeld || players.last().isPlaying)
    }

    @Test
    fun snoozesUntilTheMaximumThenMarksShiftStartExhausted() {
        val app = startApp()
        val payload = JSONObject(mapOf("type" to "shift_start", "occurrenceKey" to "k", "snoozeMax" to 2,
            "snoozeIntervalMinutes" to 7))
        val asked = System.currentTimeMillis()
        // From alarm 23100 the first snooze is armed as 23110, seven minutes (420,000 ms) after
        // the request. The upper bound of 480,000 leaves a minute of slack.
        assertEquals(true, app.call("scheduleNextSnooze", mapOf("alarmId" to 23100, "payload" to "$payload")))
        assertTrue(armed()[23110]!! - asked in 420_000..480_000)
        // The stored snooze carries snoozeCount 1 and isSnooze true in its payload.
        val next = JSONObject(AlarmPersistence.loadAlarms(ctx).single().payload)
        assertEquals(1, next.getInt("snoozeCount"))
        assertTrue(next.getBoolean("isSnooze"))
        assertFalse(ShiftStartSnoozeExhaustedTracker.isExhaustedFor(ctx, 23200))
        // With snoozeCount already at snoozeMax 2, no further snooze is scheduled and the call
        // answers false. The shift start is then marked exhausted, which isExhaustedFor reports
        // for id 23200.
        assertEquals(false, app.call("scheduleNextSnooze", mapOf("alarmId" to 23100, "payload" to "${next.put("snoozeCount", 2)}")))
        assertTrue(ShiftStartSnoozeExhaustedTracker.isExhaustedFor(ctx, 23200))

        // Cancelling by type removes the pending snooze 23110 from both AlarmManager and storage.
        assertEquals(true, app.call("cancelPendingSnooze", mapOf("alarmType" to "shift_start")))
        assertEquals(emptySet<Int>(), armed().keys + stored())
        // A new mark for 45100 is expected to cover 45300 and to replace the earlier one, so 23200
        // no longer counts as exhausted.
        assertEquals(true, app.call("markShiftStartSnoozeExhausted", mapOf("alarmId" to 45100)))
        assertTrue(ShiftStartSnoozeExhaustedTracker.isExhaustedFor(ctx, 45300))
        assertFalse(ShiftStartSnoozeExhaustedTracker.isExhaustedFor(ctx, 23200))
    }

    @Test
    fun marksSilenceThePlayingAlarmAndAreClearedOrAdopted() {
        val app = startApp()
        fun mark(type: String, key: String, identity: String?) = app.call("markAlarmActioned",
            mapOf("alarmType" to type, "occurrenceKey" to key, "planIdentity" to identity))
        fun marked(type: String, key: String, identity: String? = plan) = AlarmActionTracker.isActioned(ctx, type, key, identity)
        app.schedule(23100, mapOf("type" to "shift_start", "occurrenceKey" to "k", "orgId" to "o1", "userId" to "u1", "configId" to "c1"))
        fire(23100)
        assertTrue(players.single().isPlaying)
        // Marking shift_start for the ringing occurrence stops the player and cancels its
        // notification. It also marks the matching shift_start_reminder.
        assertEquals(true, mark("shift_start", "k", plan))
        assertTrue(marked("shift_start", "k") && marked("shift_start_reminder", "k"))
        assertFalse(players.single().isPlaying)
        assertNull(notifications.getNotification(23100))
        assertEquals(true, app.call("clearAlarmActioned", mapOf("alarmType" to "shift_start", "occurrenceKey" to "k")))
        // Clearing one mark also clears the reminder's, so a check with identity null sees
        // neither.
        assertFalse(marked("shift_start", "k", null) || marked("shift_start_reminder", "k", null))

        val other = AlarmActionTracker.planIdentity("o1", "u1", "c2")
        mark("break_start", "k", plan)
        mark("shift_end", "k", other)
        // Clearing with a plan identity keeps that plan's marks and drops those made under other
        // identities.
        assertEquals(true, app.call("clearAlarmActions", mapOf("planIdentity" to plan)))
        assertTrue(marked("break_start", "k"))
        assertFalse(marked("shift_end", "k", null) || marked("shift_end", "k", other))
        // The payload's configId c2 gives an identity other than plan, so the break_start mark
        // under plan does not suppress this alarm.
        app.schedule(23200, mapOf("type" to "break_start", "occurrenceKey" to "k", "orgId" to "o1", "userId" to "u1", "configId" to "c2"))
        fire(23200)
        assertNotNull(notifications.getNotification(23200))
        // Without an identity every mark is cleared.
        assertEquals(true, app.call("clearAlarmActions"))
        assertFalse(marked("break_start", "k", null))
        // A mark made without identity is not visible under plan until adoptAlarmActions is called
        // with that plan.
        mark("break_end", "k", null)
        assertFalse(marked("break_end", "k"))
        assertEquals(true, app.call("adoptAlarmActions", mapOf("planIdentity" to plan)))
        assertTrue(marked("break_end", "k"))
    }

    @Test
    fun showAlarmIntentReachesFlutterOnceAndIsHandedOutOnce() {
        val controller = launch()
        val app = controller.get()
        // Drops any pending intent left from launching, so only the one delivered below is seen.
        app.call("clearPendingAlarmIntent")
        val show = Intent(ctx, MainActivity::class.java).setAction("com.lansavik.operonda.ACTION_SHOW_ALARM")
            .putExtra("notification_id", 9).putExtra("notification_title", "T").putExtra("alarm_payload", "{}")
        val alarm = mapOf("notificationId" to 9, "title" to "T", "body" to "", "payload" to "{}")
        controller.newIntent(show)
        ShadowLooper.idleMainLooper()
        // The show-alarm intent is sent to Dart once, with id, title, empty body and payload. The
        // activity is then shown over the lock screen and turns the screen on.
        assertEquals(listOf(alarm), app.flutterEngine.dartExecutor.sentToDart(NativeAlarmPlugin.CHANNEL).map { it.arguments })
        assertTrue(shadowOf(app).showWhenLocked && shadowOf(app).turnScreenOn)
        // The pending intent is handed out once, and the second read gives null.
        assertEquals(alarm, app.call("getPendingAlarmIntent"))
        assertNull(app.call("getPendingAlarmIntent"))
        controller.newIntent(show)
        // After a second delivery and a clear, nothing is pending and Dart has still received only
        // one message.
        assertEquals(true, app.call("clearPendingAlarmIntent"))
        assertNull(app.call("getPendingAlarmIntent"))
        assertEquals(1, app.sent(NativeAlarmPlugin.CHANNEL).size)

        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // The alarm screen also keeps the screen on until clearAlarmWindowFlags removes that flag
        // along with the lock-screen ones.
        assertEquals(keepOn, app.window.attributes.flags and keepOn)
        assertEquals(true, app.call("clearAlarmWindowFlags"))
        assertFalse(shadowOf(app).showWhenLocked || shadowOf(app).turnScreenOn)
        assertEquals(0, app.window.attributes.flags and keepOn)

        app.schedule(5, mapOf("isReminder" to true))
        fire(5)
        assertEquals(true, app.call("cancelNotification", mapOf("notificationId" to 5)))
        assertNull(notifications.getNotification(5))
        // Without notificationId the call fails with INVALID_ARGUMENT.
        assertEquals("error:INVALID_ARGUMENT", app.call("cancelNotification"))
    }

    @Test
    fun dailyWorkerIsRegisteredAndItsRunSyncsThePlan() {
        val app = startApp()
        writeShiftConfig("c1", isoDay(1))
        // A synchronous WorkManager, so enqueueing and running the worker finish within each call.
        val work = startWorkManager()
        assertEquals(true, app.call("registerDailyAlarmWorker"))
        val info = work.getWorkInfosForUniqueWork("daily_shift_alarm_worker").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertTrue("com.lansavik.operonda.scheduling.DailyAlarmWorker" in info.tags)
        // Registering only enqueues the work, and nothing is armed until it runs.
        assertEquals(emptyMap<Int, Long>(), armed())

        val manager = WorkManagerImpl.getInstance(ctx)
        // A last-enqueued time of 0 makes the work look due at once. Schedulers.schedule then runs
        // it on the direct executor.
        manager.workDatabase.workSpecDao().setLastEnqueuedTime(info.id.toString(), 0)
        Schedulers.schedule(manager.configuration, manager.workDatabase, manager.schedulers)
        ShadowLooper.idleMainLooper()
        // The worker's run arms tomorrow's shift start: 20000 + ISO weekday × 1000 + 100, which is
        // 23100 for a Wednesday.
        assertTrue(20000 + isoDay(1) * 1000 + 100 in armed())
    }
}
