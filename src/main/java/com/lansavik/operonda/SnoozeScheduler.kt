/*
 * Continues a snooze chain after an alarm fires. It reads the payload's type and counters, derives
 * a per-type snooze ID from the original alarm's slot, and schedules a copy of the payload with
 * snoozeCount raised by one. It then records that ID in SnoozePersistence. When the count reaches
 * snoozeMax, shift_start alarms are marked exhausted instead. cancelPendingSnooze takes the
 * recorded ID back out and cancels it.
 */
package com.lansavik.operonda

import android.content.Context
import android.util.Log

import com.lansavik.operonda.scheduling.ShiftAlarmMutationCoordinator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Orchestrator that schedules the next snooze in the chain.
 *
 * Computes the snooze alarm ID based on weekOffset + dayOfWeek + alarmType,
 * increments snoozeCount, and delegates scheduling to [ShiftAlarmMutationCoordinator].
 */
object SnoozeScheduler {
    private const val TAG = "SnoozeScheduler"

    // Snooze IDs: weekOffset*10000 + dow*1000 + snoozeOffset
    private fun computeSnoozeAlarmId(originalAlarmId: Int, alarmType: String): Int? {
        val weekOffset = originalAlarmId / 10_000
        val dayOfWeek = (originalAlarmId % 10_000) / 1_000
        val snoozeOffset = when (alarmType) {
            "shift_start" -> 110
            "shift_end" -> 310
            "break_start" -> 210
            "break_end" -> 260
            else -> return null
        }
        return weekOffset * 10_000 + dayOfWeek * 1_000 + snoozeOffset
    }

    /**
     * Only shift_start chains are tracked. If the alarm ID does not parse into a week and day
     * slot, nothing is marked or logged.
     */
    private fun markShiftStartSnoozeExhaustedIfNeeded(
        context: Context,
        alarmType: String,
        originalAlarmId: Int,
        planIdentity: String?,
        time: Long
    ) {
        if (alarmType != "shift_start") return

        val slot = ShiftAlarmTypes.parseSlotFromAlarmId(originalAlarmId) ?: return
        val (weekOffset, dayOfWeek) = slot
        ShiftStartSnoozeExhaustedTracker.markExhausted(
            context = context,
            weekIndex = weekOffset,
            dayOfWeek = dayOfWeek,
            nowMillis = time,
            planIdentity = planIdentity
        )
        val dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))
        AlarmTelemetry.log(
            "shift_start snooze exhausted: dayKey=$dayKey week=$weekOffset dow=$dayOfWeek alarmId=$originalAlarmId"
        )
    }

    /**
     * consumeSnooze removes the record before cancelling. If the cancel reports failure, the ID is
     * written back under the day of time, so a later cancel can find it again.
     */
    fun cancelPendingSnooze(context: Context, alarmType: String, time: Long = System.currentTimeMillis()) {
        val oldSnoozeId = SnoozePersistence.consumeSnooze(context, alarmType, time) ?: return
        val canceled = ShiftAlarmMutationCoordinator.cancelPersisted(context, oldSnoozeId)
        if (!canceled) {
            SnoozePersistence.recordSnooze(context, alarmType, oldSnoozeId, time)
        }
        Log.d(TAG, "Cancelled pending snooze for $alarmType: id=$oldSnoozeId")
    }

    fun scheduleNextSnooze(
        context: Context,
        originalAlarmId: Int,
        originalPayload: String,
        title: String,
        body: String,
        soundName: String,
        dismissLabel: String,
        time: Long = System.currentTimeMillis()
    ): Int? {
        return try {
            // Returning from this inner catch gives null straight away, without reaching the outer
            // catch or telemetry.
            val json = try {
                JSONObject(originalPayload)
            } catch (e: Exception) {
                Log.w(TAG, "Snooze skipped - invalid payload JSON: ${e.message}")
                return null
            }

            val alarmType = json.optString("type") ?: ""
            if (alarmType.isEmpty()) {
                Log.w(TAG, "Snooze skipped - missing 'type' in payload")
                return null
            }

            // Negative counts are treated as zero. A snoozeMax of zero or below turns snoozing
            // off, and the interval is clamped to between one minute and one day.
            val currentCount = json.optInt("snoozeCount", 0).coerceAtLeast(0)
            val snoozeMax = json.optInt("snoozeMax", 3)
            if (snoozeMax <= 0) {
                Log.d(TAG, "Snooze skipped - disabled by snoozeMax=$snoozeMax for $alarmType")
                return null
            }
            val snoozeIntervalMinutes = json.optInt("snoozeIntervalMinutes", 5).coerceIn(1, 1440)

            // With the defaults, the first fire carries count 0 and three snoozes follow, with
            // counts 1, 2 and 3. The alarm carrying count 3 ends the chain.
            if (currentCount >= snoozeMax) {
                Log.d(TAG, "Snooze chain done for $alarmType (count=$currentCount/max=$snoozeMax)")
                markShiftStartSnoozeExhaustedIfNeeded(
                    context = context,
                    alarmType = alarmType,
                    originalAlarmId = originalAlarmId,
                    planIdentity = AlarmActionTracker.planIdentityFromPayload(originalPayload),
                    time = time
                )
                return null
            }

            val snoozeId = computeSnoozeAlarmId(originalAlarmId, alarmType)
            if (snoozeId == null) {
                Log.w(TAG, "Snooze skipped - unknown alarm type: $alarmType")
                return null
            }

            // Only isSnooze and snoozeCount change, so snoozeMax and the interval pass unchanged
            // down the chain.
            val nextPayload = JSONObject(originalPayload).apply {
                put("isSnooze", true)
                put("snoozeCount", currentCount + 1)
            }.toString()

            // Example: the default 5 minutes gives 300000 ms after time.
            val delay = snoozeIntervalMinutes * 60_000L
            val stored = AlarmPersistence.StoredAlarm(
                alarmId = snoozeId,
                triggerAtMillis = time + delay,
                title = title,
                body = body,
                payload = nextPayload,
                soundName = soundName,
                dismissLabel = dismissLabel
            )

            val scheduled = ShiftAlarmMutationCoordinator.schedulePersisted(context, stored)
            if (!scheduled) {
                Log.w(TAG, "Snooze schedule failed (id=$snoozeId) - permission revoked?")
                return null
            }

            // Recorded only after a successful schedule, so a failed schedule leaves no pending
            // entry to cancel.
            SnoozePersistence.recordSnooze(context, alarmType, snoozeId, time)

            Log.d(TAG, "Snooze scheduled - type=$alarmType, count=${currentCount + 1}/$snoozeMax, id=$snoozeId, fires in ${snoozeIntervalMinutes}min")
            snoozeId
        } catch (e: Exception) {
            Log.e(TAG, "scheduleNextSnooze failed: ${e.message}", e)
            AlarmTelemetry.recordException(e)
            null
        }
    }
}
