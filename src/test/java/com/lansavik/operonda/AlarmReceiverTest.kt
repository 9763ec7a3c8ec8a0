/*
 * Drives the alarm broadcast path end to end. Each test schedules alarms over the native channel
 * and fires them through the shadow AlarmManager. It then reads notifications, started activities,
 * media players, wake locks and stored alarms. Payload fields decide the outcome: type, occurrence
 * key, reminder and emergency flags. Earlier actioned or exhausted marks can make the receiver
 * skip an alarm and record a reason. Boot-style broadcasts take a separate path that rebuilds the
 * shift plan and re-arms stored future alarms.
 */
package com.lansavik.operonda

import android.app.Notification
import android.content.Intent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val now = System.currentTimeMillis()
    private lateinit var app: MainActivity

    /**
     * Recorded skips are cleared before each test so reasons from other tests never show up in
     * skipReasons.
     */
    @Before fun start() {
        app = startApp()
        AlarmTelemetry.resetRecordedSkips()
    }

    private fun skipReasons() = AlarmTelemetry.getRecordedSkips().map { it.reason }
    private fun ongoing(n: Notification) = n.flags and Notification.FLAG_ONGOING_EVENT != 0

    @Test
    fun fullAlarmNotifiesLaunchesTheAlarmScreenPlaysAndForgetsTheStoredAlarm() {
        app.schedule(23100, mapOf("type" to "shift_start", "occurrenceKey" to "k"))
        fire(23100)
        val shown = notifications.getNotification(23100)
        assertTrue(ongoing(shown))
        // The single action's title comes from the dismissLabel that the schedule helper sends.
        assertEquals("Halt", shown.actions.single().title)
        val launched = shadowOf(ctx).nextStartedActivity
        assertEquals("com.lansavik.operonda.ACTION_SHOW_ALARM", launched.action)
        assertEquals(MainActivity::class.java.name, launched.component!!.className)
        assertEquals(23100, launched.getIntExtra("notification_id", 0))
        assertTrue(players.single().isPlaying)
        // A fired full alarm is removed from persisted storage.
        assertEquals(emptySet<Int>(), stored())
    }

    @Test
    fun stopActionStopsTheSoundReleasesTheWakeLockAndCancelsTheNotification() {
        app.schedule(23100, emptyMap())
        fire(23100)
        // Firing takes a wake lock, and the stop action must release it along with stopping the
        // player.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        notifications.getNotification(23100).actions.single().actionIntent.send()
        // The action's broadcast is handled only once the main looper runs.
        ShadowLooper.idleMainLooper()
        assertFalse(lock.isHeld || players.single().isPlaying)
        assertNull(notifications.getNotification(23100))
    }

    @Test
    fun remindersAndEmergenciesNotifyAsTheirKindWants() {
        // A reminder shows a plain, dismissable notification with no stop action.
        app.schedule(23050, mapOf("type" to "shift_start_reminder", "occurrenceKey" to "k", "isReminder" to true))
        fire(23050)
        val reminder = notifications.getNotification(23050)
        assertFalse(ongoing(reminder))
        assertEquals(0, reminder.actions?.size ?: 0)
        // The emergency namespace alone only notifies on its own channel, with no alarm screen and
        // no sound.
        app.schedule(7, mapOf("alarmNamespace" to "emergency"))
        fire(7)
        assertEquals(NativeNotificationHelper.EMERGENCY_CHANNEL_ID, notifications.getNotification(7).channelId)
        assertNull(shadowOf(ctx).nextStartedActivity)
        assertTrue(players.isEmpty())

        // The fullScreen warning level makes an emergency behave like a full alarm: ongoing, alarm
        // screen, sound and removal from storage.
        app.schedule(8, mapOf("alarmNamespace" to "emergency", "emergencyWarningLevel" to "fullScreen", "type" to "shift_end"))
        fire(8)
        assertTrue(ongoing(notifications.getNotification(8)))
        assertEquals(8, shadowOf(ctx).nextStartedActivity.getIntExtra("notification_id", 0))
        assertTrue(players.single().isPlaying)
        assertEquals(emptySet<Int>(), stored())
    }

    @Test
    fun suppressedAlarmsAreSkippedAndBadIdsIgnored() {
        // shift_end with key k is marked actioned, so the matching alarm 23300 is skipped.
        app.call("markAlarmActioned", mapOf("alarmType" to "shift_end", "occurrenceKey" to "k"))
        app.schedule(23300, mapOf("type" to "shift_end", "occurrenceKey" to "k"))
        // break_end is expected to need its break_start actioned for the same occurrence, and k1
        // has no such mark.
        app.schedule(23250, mapOf("type" to "break_end", "occurrenceKey" to "k1"))
        // Marking 24100 exhausted suppresses 24200, which shares its thousands block, as the
        // expected reason shows.
        app.call("markShiftStartSnoozeExhausted", mapOf("alarmId" to 24100))
        app.schedule(24200, mapOf("type" to "break_start", "occurrenceKey" to "k2"))
        // Two hours ahead. Its date in the default time zone is appended to the exception dates
        // after an unrelated past date, so 25100 falls on an exception day.
        val at = now + 7_200_000
        flutterPrefs.edit().putString("flutter.shift_exception_dates",
            "2000-01-01," + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(at)).commit()
        app.schedule(25100, mapOf("type" to "shift_start", "occurrenceKey" to "k3"), at)
        listOf(23300, 23250, 24200, 25100).forEach(::fire)
        // Reasons are recorded in firing order, one per skipped alarm.
        assertEquals(listOf("user already actioned shift_end", "break_start not actioned for this occurrence",
            "shift_start snooze exhausted, downstream suppressed", "exception active on scheduled day"), skipReasons())
        assertEquals(emptyList<Notification>(), notifications.allNotifications)
        assertEquals(emptySet<Int>(), stored())
        assertTrue(players.isEmpty())

        // Id 0 is expected to be ignored on firing: nothing is shown and its stored entry stays.
        app.schedule(0, emptyMap())
        fire(0)
        assertEquals(emptyList<Notification>(), notifications.allNotifications)
        assertEquals(setOf(0), stored())
    }

    @Test
    fun eachBootActionReconcilesThePlanAndRearmsStoredFutureAlarms() {
        writeShiftConfig("c1", isoDay(1))
        app.call("markAlarmActioned", mapOf("alarmType" to "shift_end", "occurrenceKey" to "k"))
        // Plan ids are 20000, plus tomorrow's ISO weekday times 1000, plus a slot. If tomorrow is
        // Wednesday (3), the ids run from 23050 to 23300, with shift start at 23100.
        val plan = listOf(100, 50, 200, 150, 250, 225, 300, 275).map { 20000 + isoDay(1) * 1000 + it }
        fun alarm(id: Int, at: Long, payload: String = "{}") = AlarmPersistence.StoredAlarm(id, at, "t", "", payload, "alarm")
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                "android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON")) {
            // Alarms armed in the previous round are cancelled so each action has to re-arm them
            // itself.
            alarms.scheduledAlarms.forEach { ctx.getSystemService(android.app.AlarmManager::class.java)!!.cancel(it.operation!!) }
            // Alarm 7 is in the future, 8 is a minute past, and 9 is a future shift_end already
            // actioned for k. Only 7 is expected to come back next to the plan.
            AlarmPersistence.saveAlarms(ctx, listOf(alarm(7, now + 3_600_000), alarm(8, now - 60_000),
                alarm(9, now + 3_600_000, "{\"type\":\"shift_end\",\"occurrenceKey\":\"k\"}")))
            ctx.sendBroadcast(Intent(action))
            ShadowLooper.idleMainLooper()
            // The newest wake lock is taken as the receiver's. Polling every 10 ms until it is
            // released waits for the receiver's work to finish.
            val lock = ShadowPowerManager.getLatestWakeLock()
            while (lock.isHeld) Thread.sleep(10)
            // The action is the assertion message, so a failure names the broadcast that caused
            // it.
            assertEquals(action, plan.toSet() + 7, armed().keys)
            assertEquals(action, plan.toSet() + 7, stored())
        }
    }
}
