/*
 * Checks native shift-alarm scheduling under Robolectric. Application start replays a journaled
 * alarm mutation and starts the plan and break-end sync work. The channel methods arm, keep,
 * replace and clear the plan. A pending break-end request written to Flutter's preferences is
 * handled by a worker. Alarm state is read through armed() and stored(), along with keys in named
 * SharedPreferences files.
 */
package com.lansavik.operonda.scheduling

import com.lansavik.operonda.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ShiftPlanSyncTest {
    private val now = System.currentTimeMillis()
    /**
     * Alarm ids are this per-day base plus a fixed offset: if isoDay(1) were 3, tomorrow would be
     * 23000 and the start alarm tomorrow + 100 would be 23100.
     */
    private val tomorrow = 20000 + isoDay(1) * 1000
    private val plan = AlarmActionTracker.planIdentity("o1", "u1", "c1")
    private val state get() = ctx.getSharedPreferences("shift_alarm_plan_state", 0)

    @After fun tearDown() = stopWorkManager()

    /** A new process: the application starts again (static listeners of an earlier test dropped). */
    private fun restartApplication() {
        // Reflection is needed because the field is private, and it must be nulled before
        // ctx.onCreate() so the repeated start runs with no listener already in place.
        BreakEndSyncCoordinator::class.java.getDeclaredField("listener").apply { isAccessible = true }.set(null, null)
        ctx.onCreate()
        ShadowLooper.idleMainLooper()
    }

    private fun occurrence(offset: Int) = "%tF_w2d%d".format(utcDay(offset), isoDay(offset))

    @Test
    fun applicationStartReplaysTheJournalAndInstallsBothCoordinators() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val work = startWorkManager()
        val journal = ctx.getSharedPreferences("shift_alarm_mutation_journal", 0)
        // Puts a pending schedule mutation straight into the journal file; commit() writes
        // synchronously, so the restart that follows is sure to read it.
        fun interrupted(id: Int, at: Long) = journal.edit().putString("pending_mutation", JSONObject(mapOf(
            "operation" to "schedule", "alarm" to mapOf("alarmId" to id, "triggerAtMillis" to at, "title" to "t",
                "body" to "", "payload" to "{}", "soundName" to "alarm", "dismissLabel" to "Stop"))).toString()).commit()

        interrupted(7, now + 3_600_000)
        restartApplication()
        assertEquals(setOf(7), armed().keys)
        assertEquals(setOf(7), stored())
        // A journaled alarm whose time has passed is not replayed: after the restart only 7 is
        // left in either place, and the journal entry is gone.
        interrupted(8, now - 60_000)
        restartApplication()
        assertEquals(setOf(7), stored() + armed().keys)
        assertFalse(journal.contains("pending_mutation"))

        // Keeps the id of the sync work queued at start. After a new config and an idle looper the
        // single entry has another id, so writing the config queued that work again.
        val startSync = work.getWorkInfosForUniqueWork("shift_alarm_plan_sync").get().single().id
        writeShiftConfig("c1", isoDay(1))
        ShadowLooper.idleMainLooper()
        assertNotEquals(startSync, work.getWorkInfosForUniqueWork("shift_alarm_plan_sync").get().single().id)
        assertTrue(armed().keys.containsAll(listOf(7, tomorrow + 100)))
        // Writing this Flutter key queues exactly one break_end_g5_sync job, so the second
        // coordinator is listening too.
        flutterPrefs.edit().putString("flutter.break_end_g5_pending", "x").commit()
        assertEquals(1, work.getWorkInfosForUniqueWork("break_end_g5_sync").get().size)
    }

    @Test
    fun syncArmsTheCalculatedWindowThenReplacesKeepsOrClearsThePlan() {
        val app = startApp()
        writeShiftConfig("c1", isoDay(-1), isoDay(1))
        assertEquals(true, app.call("syncShiftAlarmPlan"))
        val ids = listOf(100, 50, 200, 150, 250, 225, 300, 275).map { tomorrow + it }.toSet()
        assertEquals(ids, armed().keys)
        assertEquals(ids, stored())
        // Eight hours (8 × 3600000 ms) after utcDay(1).timeInMillis: tomorrow + 100 fires then,
        // and tomorrow + 50 fires fifteen minutes (900000 ms) earlier.
        val start = utcDay(1).timeInMillis + 8 * 3_600_000
        assertEquals(start, armed()[tomorrow + 100])
        assertEquals(start - 15 * 60_000, armed()[tomorrow + 50])
        assertEquals(ids.map(Int::toString).toSet(), state.getStringSet("tracked_plan_ids", null))
        assertEquals("c1", state.getString("config_id", null))

        val startPayload = AlarmPersistence.loadAlarms(ctx).single { it.alarmId == tomorrow + 100 }.payload
        // Snoozing the start alarm with its stored payload arms tomorrow + 110. The re-sync under
        // c2 below drops it, leaving exactly the eight plan ids.
        assertEquals(true, app.call("scheduleNextSnooze", mapOf("alarmId" to tomorrow + 100, "payload" to startPayload)))
        assertTrue(tomorrow + 110 in armed())
        writeShiftConfig("c2", isoDay(-1), isoDay(1))
        assertEquals(true, app.call("syncShiftAlarmPlan"))
        assertEquals(ids, armed().keys)
        assertEquals(ids, stored())
        assertEquals("c2", state.getString("config_id", null))

        // Unparseable JSON makes the sync answer false and leaves the armed alarms untouched.
        // Removing the config makes it answer true and clears everything.
        flutterPrefs.edit().putString("flutter.shift_alarm_config", "{").commit()
        assertEquals(false, app.call("syncShiftAlarmPlan"))
        assertEquals(ids, armed().keys)
        flutterPrefs.edit().remove("flutter.shift_alarm_config").commit()
        assertEquals(true, app.call("syncShiftAlarmPlan"))
        assertEquals(emptySet<Int>(), armed().keys + stored())

        writeShiftConfig("c1", isoDay(1))
        app.call("syncShiftAlarmPlan")
        // An extra alarm with a shift_end payload outside the plan ids; clearShiftAlarmPlan
        // removes it too.
        app.schedule(tomorrow + 310, mapOf("type" to "shift_end"))
        assertEquals(true, app.call("clearShiftAlarmPlan"))
        assertEquals(emptySet<Int>(), armed().keys + stored())

        // Without break minutes, the two break-end ids 250 and 225 are not armed.
        writeShiftConfig("c1", isoDay(1), breakMinutes = null)
        assertEquals(true, app.call("syncShiftAlarmPlan"))
        assertEquals(ids - (tomorrow + 250) - (tomorrow + 225), armed().keys)
    }

    @Test
    fun breakEndSyncRearmsOrCancelsTheFamilyAndFailsOnlyWithoutConfig() {
        val app = startApp()
        writeShiftConfig("c1", isoDay(-1), isoDay(1))
        // Only tomorrow's two break-end ids are armed for the occurrence key of day 1.
        assertEquals(true, app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to occurrence(1), "planIdentity" to plan)))
        assertEquals(setOf(tomorrow + 250, tomorrow + 225), armed().keys)
        assertEquals(armed().keys, stored())

        val yesterday = 20000 + isoDay(-1) * 1000
        val today = 20000 + isoDay(0) * 1000
        // Break-end ids left from earlier days are cancelled by syncing their own occurrence keys,
        // so only tomorrow's pair remains.
        app.schedule(yesterday + 250, emptyMap())
        app.schedule(today + 225, emptyMap())
        assertEquals(true, app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to occurrence(-1), "planIdentity" to plan)))
        assertEquals(true, app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to occurrence(0), "planIdentity" to plan)))
        assertEquals(setOf(tomorrow + 250, tomorrow + 225), armed().keys)
        // A call without planIdentity, or with an unparseable key, still answers true, while
        // removing the config makes the same call fail with ALARM_ERROR.
        assertEquals(true, app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to occurrence(1))))
        assertEquals(true, app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to "bad", "planIdentity" to plan)))

        flutterPrefs.edit().remove("flutter.shift_alarm_config").commit()
        assertEquals("error:ALARM_ERROR", app.call("syncBreakEndAlarms", mapOf("occurrenceKey" to occurrence(1), "planIdentity" to plan)))
    }

    @Test
    fun pendingBreakEndWrittenByFlutterIsDrainedByTheWorker() {
        startApp()
        startWorkManager()
        restartApplication()
        writeShiftConfig("c1", isoDay(1))
        val pending = JSONObject(mapOf("token" to "t1", "occurrenceKey" to occurrence(1), "planIdentity" to plan)).toString()
        // The worker is expected to arm the pair and copy the same string into the ack key.
        flutterPrefs.edit().putString("flutter.break_end_g5_pending", pending).commit()
        ShadowLooper.idleMainLooper()
        assertTrue(armed().keys.containsAll(listOf(tomorrow + 250, tomorrow + 225)))
        assertEquals(pending, flutterPrefs.getString("flutter.break_end_g5_ack", null))
    }
}
