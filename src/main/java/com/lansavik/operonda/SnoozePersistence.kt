/*
 * Keeps the ID of the pending snooze alarm for each alarm type and calendar day, in a private
 * SharedPreferences file keyed by type plus a day suffix. recordSnooze writes today's entry and
 * drops anything older than yesterday. consumeSnooze reads an entry and deletes it so a caller can
 * cancel that alarm. The clear methods wipe one day or every entry.
 */
package com.lansavik.operonda

import android.content.Context
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object SnoozePersistence {
    private const val TAG = "SnoozePersistence"
    private const val PREFS_NAME = "alarm_snooze_pending"

    /**
     * Uses the device's default time zone and a fixed US locale, so keys use the same digits
     * whatever the user's language.
     */
    private fun dayKey(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))

    private fun key(alarmType: String, dayKey: String): String = "${alarmType}_$dayKey"

    /**
     * Calendar arithmetic steps back one calendar day, so the first of a month maps to the last
     * day of the previous month.
     */
    private fun yesterdayKey(time: Long): String {
        val cal = Calendar.getInstance().apply {
            timeInMillis = time
            add(Calendar.DATE, -1)
        }
        return dayKey(cal.timeInMillis)
    }

    fun recordSnooze(context: Context, alarmType: String, snoozeAlarmId: Int, time: Long = System.currentTimeMillis()) {
        val today = dayKey(time)
        val yesterday = yesterdayKey(time)
        val todayKey = key(alarmType, today)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Remove ALL stale entries from any previous day (keep only today and yesterday)
        var purged = 0
        // Matching is by suffix only, so entries of every alarm type from two or more days back
        // are removed. Yesterday's entries stay for consumeSnooze's fallback.
        prefs.all.keys.toList()
            .filter { !it.endsWith("_$today") && !it.endsWith("_$yesterday") }
            .forEach {
                editor.remove(it)
                purged++
            }

        // A later snooze of the same type on the same day overwrites the earlier ID.
        editor.putInt(todayKey, snoozeAlarmId)
        editor.apply()

        if (purged > 0) {
            Log.d(TAG, "Purged $purged stale snooze entries from previous days")
        }
        Log.d(TAG, "Recorded pending snooze: $todayKey -> $snoozeAlarmId")
    }

    fun consumeSnooze(context: Context, alarmType: String, time: Long = System.currentTimeMillis()): Int? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = dayKey(time)
        val yesterday = yesterdayKey(time)
        val todayKey = key(alarmType, today)
        val yesterdayKey = key(alarmType, yesterday)

        // Today's key wins, and yesterday's covers a snooze recorded just before midnight. Stored
        // IDs of zero or below count as absent and give null.
        val pendingKey = when {
            prefs.getInt(todayKey, -1) > 0 -> todayKey
            prefs.getInt(yesterdayKey, -1) > 0 -> yesterdayKey
            else -> return null
        }
        val value = prefs.getInt(pendingKey, -1)
        prefs.edit().remove(pendingKey).apply()
        Log.d(TAG, "Consumed pending snooze: $pendingKey -> $value")
        return value
    }

    fun clearForDay(context: Context, dayKey: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        prefs.all.keys.toList()
            .filter { it.endsWith("_$dayKey") }
            .forEach { editor.remove(it) }
        editor.apply()
        Log.d(TAG, "Cleared pending snoozes for day: $dayKey")
    }

    fun clearAll(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
        Log.d(TAG, "Cleared all pending snoozes")
    }
}
