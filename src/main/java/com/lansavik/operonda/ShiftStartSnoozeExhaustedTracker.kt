/*
 * Keeps a single record in SharedPreferences: a day key, a week index and day of week for one
 * slot, and an optional plan identity. Each markExhausted overwrites it. isExhaustedFor decodes
 * the slot from an alarm id with ShiftAlarmTypes.parseSlotFromAlarmId and matches it against the
 * record only on the recorded day or the next calendar day. Once that window has passed, it clears
 * the record as it reads. The remaining methods stamp an identity onto an older record or clear
 * the record.
 */
package com.lansavik.operonda

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Remembers which shift_start slot has exhausted its snoozes and on which day, optionally
 * tied to a plan identity.
 */
object ShiftStartSnoozeExhaustedTracker {
    private const val TAG = "ShiftStartSnoozeExhausted"
    private const val PREFS_NAME = "shift_start_snooze_exhausted"
    private const val KEY_DAY_KEY = "exhausted_day_key"
    private const val KEY_PLAN_IDENTITY = "plan_identity"
    private const val KEY_WEEK_INDEX = "exhausted_week_index"
    private const val KEY_DAY_OF_WEEK = "exhausted_day_of_week"

    /**
     * Uses the device's default time zone, so both stored and current keys are local calendar
     * days; Locale.US keeps the digits ASCII for parseDayKey.
     */
    private fun dayKey(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

    private fun parseDayKey(value: String): Calendar? {
        val parts = value.split("-")
        if (parts.size != 3) return null
        val year = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        return Calendar.getInstance().apply {
            // Calendar months are zero-based, so month - 1 is passed.
            clear()
            set(year, month - 1, day, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Calendar.add carries across month and year ends, so the last day of a month matches the
     * first day of the next. A day D counts on D and D+1; on D+2 it does not.
     */
    private fun isSameOrNextCalendarDay(stored: String, currentDayKey: String): Boolean {
        if (stored == currentDayKey) return true
        val storedCalendar = parseDayKey(stored) ?: return false
        storedCalendar.add(Calendar.DAY_OF_MONTH, 1)
        return dayKey(storedCalendar.timeInMillis) == currentDayKey
    }

    fun isExhaustedFor(
        context: Context,
        alarmId: Int,
        nowMillis: Long = System.currentTimeMillis(),
        planIdentity: String? = null
    ): Boolean {
        val slot = ShiftAlarmTypes.parseSlotFromAlarmId(alarmId) ?: return false
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (!prefs.contains(KEY_DAY_KEY)) return false
        // A null planIdentity skips this check. A non-null one rejects a record stored without an
        // identity as well as a record with a different one.
        if (planIdentity != null && prefs.getString(KEY_PLAN_IDENTITY, null) != planIdentity) return false
        val storedDay = prefs.getString(KEY_DAY_KEY, null) ?: return false
        // An expired record is cleared lazily here, and only if it holds a week index.
        if (!isSameOrNextCalendarDay(storedDay, dayKey(nowMillis))) {
            if (prefs.contains(KEY_WEEK_INDEX)) clearExhausted(context)
            return false
        }
        // The -1 defaults can never match, because a decoded slot has a week index of zero or more
        // and a day of week from 1 to 7.
        val weekIndex = prefs.getInt(KEY_WEEK_INDEX, -1)
        val dayOfWeek = prefs.getInt(KEY_DAY_OF_WEEK, -1)
        return weekIndex == slot.first && dayOfWeek == slot.second
    }

    fun adoptLegacyState(context: Context, planIdentity: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Writes only when a record exists without an identity, using commit so the result reports
        // whether the write succeeded. Otherwise it returns true without writing.
        if (!prefs.contains(KEY_DAY_KEY) || prefs.contains(KEY_PLAN_IDENTITY)) return true
        return prefs.edit().putString(KEY_PLAN_IDENTITY, planIdentity).commit()
    }

    fun markExhausted(
        context: Context,
        weekIndex: Int,
        dayOfWeek: Int,
        nowMillis: Long = System.currentTimeMillis(),
        planIdentity: String? = null
    ) {
        val currentDayKey = dayKey(nowMillis)
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_DAY_KEY, currentDayKey)
            .putInt(KEY_WEEK_INDEX, weekIndex)
            .putInt(KEY_DAY_OF_WEEK, dayOfWeek)
        // A null identity removes any earlier identity, so a record from another plan is not left
        // attached to the new slot.
        if (planIdentity == null) editor.remove(KEY_PLAN_IDENTITY) else editor.putString(KEY_PLAN_IDENTITY, planIdentity)
        editor.apply()
        Log.d(TAG, "Marked shift_start snooze exhausted: dayKey=$currentDayKey week=$weekIndex dow=$dayOfWeek")
    }

    fun clearExhausted(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        Log.d(TAG, "Cleared shift_start snooze exhausted state")
    }

    fun clearUnlessOwnedBy(context: Context, planIdentity: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A record with no stored identity also differs from planIdentity, so it is cleared too.
        if (prefs.getString(KEY_PLAN_IDENTITY, null) != planIdentity) clearExhausted(context)
    }

    fun clearAll(context: Context) = clearExhausted(context)
}
