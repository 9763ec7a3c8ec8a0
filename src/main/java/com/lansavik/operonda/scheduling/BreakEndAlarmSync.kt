/*
 * Turns a pending break-end request stored in shared preferences into re-armed or cancelled native
 * alarms for one shift occurrence. drainPendingNow reads the pending value and compares it with
 * the acknowledged one. It passes the occurrence key and optional plan identity to sync, then
 * writes the acknowledgement unless sync fails. sync runs syncLocked under the coordinator lock.
 * syncLocked validates the key, recomputes that week from the persisted config, and schedules or
 * cancels alarms whose ids come from week, weekday and type code.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import android.util.Log
import com.lansavik.operonda.AlarmActionTracker
import com.lansavik.operonda.AlarmPersistence
import com.lansavik.operonda.AlarmTelemetry
import com.lansavik.operonda.ShiftAlarmTypes
import com.lansavik.operonda.SnoozeScheduler
import java.util.Calendar
import java.util.TimeZone
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Re-arms the planned break-end alarm (250) and its reminder (225) for an actioned
 * break start, recomputed from the persisted shift config, and cancels the
 * family when there is nothing left to arm. Draining is a no-op when the pending
 * value was already acknowledged.
 */
internal object BreakEndAlarmSync {

    /**
     * Only Failed makes drainPendingNow return false without acknowledging; the other three
     * results are acknowledged and not retried.
     */
    enum class Result {
        Rearmed,
        CancelledAsPast,
        /** Invalid occurrence, no matching actioned plan, or no planned break end. */
        SkippedNoPlan,
        Failed,
    }

    /**
     * The keys below carry the "flutter." prefix that the Flutter shared_preferences plugin uses
     * for values stored in this file.
     */
    private const val FLUTTER_PREFS = "FlutterSharedPreferences"

    const val PENDING_PREF_KEY = "flutter.break_end_g5_pending"
    /**
     * Holds the raw pending value that was last fully handled, so an unchanged pending value is
     * not synced twice.
     */
    private const val ACK_PREF_KEY = "flutter.break_end_g5_ack"

    private const val TAG = "BreakEndAlarmSync"

    /**
     * Groups 1 to 3 are the date, 4 the week index and 5 a weekday from 1 to 7.
     */
    private val OCCURRENCE_KEY = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})_w(\\d+)d([1-7])$")

    internal data class ParsedOccurrence(
        val year: Int,
        val month: Int,
        val dayOfMonth: Int,
        val weekIndex: Int,
        val dayOfWeek: Int,
    )

    /**
     * Parses an occurrence key of the form `yyyy-MM-dd_w<week>d<day>`; null when it
     * is malformed or its parts do not agree.
     */
    internal fun parseOccurrenceKey(key: String): ParsedOccurrence? {
        val matcher = OCCURRENCE_KEY.matcher(key)
        if (!matcher.matches()) return null
        // The regex allows any number of digits, so an over-long week number fails toIntOrNull and
        // yields null.
        val weekIndex = matcher.group(4).toIntOrNull() ?: return null
        if (weekIndex !in 0..9) return null
        val year = matcher.group(1).toInt()
        val month = matcher.group(2).toInt()
        val dayOfMonth = matcher.group(3).toInt()
        val dayOfWeek = matcher.group(5).toInt()
        val parsed = ParsedOccurrence(year, month, dayOfMonth, weekIndex, dayOfWeek)

        // Reject impossible calendar dates and stale/spoofed weekday suffixes.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.clear()
        // With leniency off, reading timeInMillis throws IllegalArgumentException for dates such
        // as month 13 or day 31 in a 30-day month, instead of rolling them over.
        cal.isLenient = false
        cal.set(year, month - 1, dayOfMonth)
        return try {
            cal.timeInMillis
            // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: a Monday gives (2+5)%7+1
            // = 1, and a Sunday gives (1+5)%7+1 = 7.
            val recomputedDow = ((cal[Calendar.DAY_OF_WEEK] + 5) % 7) + 1
            if (recomputedDow != dayOfWeek) null else parsed
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /** WorkManager / manual entry point. */
    fun drainPending(context: Context, nowMillis: Long = System.currentTimeMillis()): Boolean =
        ShiftAlarmMutationCoordinator.withLock(SyncTask(context, nowMillis, 0)) as Boolean

    /** The body of drainPending, run under the coordinator lock through [SyncTask]. */
    @JvmStatic
    fun drainPendingNow(context: Context, nowMillis: Long): Boolean {
        return try {
            val prefs = context.getSharedPreferences(FLUTTER_PREFS, Context.MODE_PRIVATE)
            // No pending value means there is nothing to do, which counts as success.
            val raw = prefs.all[PENDING_PREF_KEY]?.toString() ?: return true
            if (prefs.all[ACK_PREF_KEY] == raw) return true

            // A JSON payload carries a token, the occurrence key and the plan identity;
            // anything else is treated as a bare occurrence key.
            val payload: JSONObject? =
                if (raw.startsWith("{")) {
                    // A missing field makes json.get throw and a wrong type makes require throw;
                    // either way payload becomes null. The raw JSON text is then used as the key,
                    // fails to parse, and ends as SkippedNoPlan.
                    try {
                        JSONObject(raw).also { json ->
                            require(json.get("token") is String && json.getString("token").isNotEmpty())
                            require(json.get("occurrenceKey") is String)
                            require(json.get("planIdentity") is String)
                        }
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    null
                }

            val key = payload?.getString("occurrenceKey") ?: raw
            val planIdentity = payload?.getString("planIdentity")
            // Only a Failed result leaves the pending value unacknowledged, so the caller can
            // retry it.
            if (sync(context, key, nowMillis, planIdentity) == Result.Failed) {
                return false
            }

            val acked =
                try {
                    prefs.edit().putString(ACK_PREF_KEY, raw).commit()
                } catch (t: Throwable) {
                    // If the write throws, any stale acknowledgement is removed before rethrowing,
                    // and the outer catch returns false.
                    prefs.edit().remove(ACK_PREF_KEY).commit()
                    throw t
                }
            if (!acked) {
                prefs.edit().remove(ACK_PREF_KEY).commit()
            }
            // Done only if no newer pending value arrived meanwhile.
            acked && prefs.all[PENDING_PREF_KEY]?.toString() == raw
        } catch (e: Exception) {
            AlarmTelemetry.recordException(e)
            false
        }
    }

    fun sync(
        context: Context,
        occurrenceKey: String,
        nowMillis: Long = System.currentTimeMillis(),
        planIdentity: String? = null,
    ): Result =
        ShiftAlarmMutationCoordinator.withLock {
            try {
                syncLocked(context, occurrenceKey, nowMillis, planIdentity)
            } catch (e: Exception) {
                AlarmTelemetry.recordException(e)
                Result.Failed
            }
        }

    private fun syncLocked(
        context: Context,
        occurrenceKey: String,
        nowMillis: Long,
        planIdentity: String?,
    ): Result {
        val parsed = parseOccurrenceKey(occurrenceKey) ?: return Result.SkippedNoPlan

        // A missing config is Failed rather than skipped, so the request stays pending and is
        // retried.
        val config = ShiftConfigPersistence.load(context) ?: return Result.Failed

        // A supplied plan identity must match the current config; without one the
        // break start must have been actioned.
        val expectedIdentity =
            AlarmActionTracker.planIdentity(config.orgId, config.userId, config.configId)
        if (planIdentity != null) {
            if (planIdentity != expectedIdentity) return Result.SkippedNoPlan
        } else if (!AlarmActionTracker.isActioned(
                context,
                "break_start",
                occurrenceKey,
                if (config.configId.isNotEmpty()) expectedIdentity else null,
            )
        ) {
            return Result.SkippedNoPlan
        }

        val cal = Calendar.getInstance(config.timeZone)
        // Clearing the calendar puts it at midnight of the occurrence date in the shift's own time
        // zone.
        cal.clear()
        cal.set(parsed.year, parsed.month - 1, parsed.dayOfMonth)

        val week =
            ShiftAlarmCalculator.calculateForWeekIndex(
                config,
                cal,
                parsed.weekIndex,
                0L,
            )

        // Keeps only the alarms of this occurrence, so other days of the recomputed week are
        // ignored.
        val family = week.filter { ShiftAlarmTypes.occurrenceKeyOf(it.payload) == occurrenceKey }
        val break250 =
            family.firstOrNull { ShiftAlarmTypes.typeOf(it.payload) == "break_end" }
        val break225 =
            family.firstOrNull {
                ShiftAlarmTypes.typeOf(it.payload) == "break_end_reminder"
            }

        val id250 = alarmId(parsed.weekIndex, parsed.dayOfWeek, ShiftAlarmCalculator.TYPE_CODE_BREAK_END)
        val id225 = alarmId(parsed.weekIndex, parsed.dayOfWeek, ShiftAlarmCalculator.TYPE_CODE_BREAK_END_REMINDER)
        val id260 = alarmId(parsed.weekIndex, parsed.dayOfWeek, ShiftAlarmCalculator.TYPE_CODE_BREAK_END_SNOOZE)

        // With no planned break end, all three ids and any pending break-end snooze are cancelled.
        if (break250 == null) {
            val cancelled = cancelFamily(context, id250, id225, id260)
            return if (cancelled) Result.SkippedNoPlan else Result.Failed
        }

        // A trigger time equal to now counts as past.
        if (break250.triggerAtMillis <= nowMillis) {
            val cancelled = cancelFamily(context, id250, id225, id260)
            return if (cancelled) Result.CancelledAsPast else Result.Failed
        }

        if (!scheduleStored(context, break250)) {
            return Result.Failed
        }

        // The reminder is armed only when it is still in the future; otherwise any stored reminder
        // id is cancelled, so a stale reminder cannot fire.
        if (break225 != null && break225.triggerAtMillis > nowMillis) {
            if (!scheduleStored(context, break225)) {
                return Result.Failed
            }
        } else if (!cancelOne(context, id225)) {
            return Result.Failed
        }

        Log.d(TAG, "Re-armed planned break-end for $occurrenceKey")
        return Result.Rearmed
    }

    /**
     * Example: week 2, weekday 3, type code 250 gives 20000 + 3000 + 250 = 23250.
     */
    private fun alarmId(weekIndex: Int, dayOfWeek: Int, typeCode: Int): Int =
        weekIndex * ShiftAlarmCalculator.WEEK_MULTIPLIER + dayOfWeek * ShiftAlarmCalculator.DAY_MULTIPLIER + typeCode

    private fun cancelFamily(context: Context, id250: Int, id225: Int, id260: Int): Boolean {
        // Each cancel runs even if an earlier one fails. The result depends only on these three
        // calls, not on the snooze cancel.
        val cancelled250 = cancelOne(context, id250)
        val cancelled225 = cancelOne(context, id225)
        val cancelled260 = cancelOne(context, id260)
        SnoozeScheduler.cancelPendingSnooze(context, "break_end")
        return cancelled250 && cancelled225 && cancelled260
    }

    private fun cancelOne(context: Context, alarmId: Int): Boolean =
        ShiftAlarmMutationCoordinator.cancelPersisted(context, alarmId)

    private fun scheduleStored(context: Context, alarm: AlarmPersistence.StoredAlarm): Boolean =
        ShiftAlarmMutationCoordinator.schedulePersisted(context, alarm)
}
