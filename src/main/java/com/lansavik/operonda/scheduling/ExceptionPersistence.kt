/*
 * Reports whether a calendar date appears in the comma-separated shift exception dates kept in
 * shared preferences, comparing them as yyyy-MM-dd strings formatted in a stored time zone. Any
 * error is logged, sent to telemetry and answered with false.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import android.util.Log
import com.lansavik.operonda.AlarmTelemetry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object ExceptionPersistence {

    private const val PREFS_NAME = "FlutterSharedPreferences"
    private const val DATES_KEY = "flutter.shift_exception_dates"
    private const val TIME_ZONE_KEY = "flutter.shift_alarm_timezone"
    private const val SEPARATOR = ","
    private const val TAG = "ExceptionPersistence"

    fun hasExceptionOnDate(context: Context, date: Calendar): Boolean {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

            val tzId = prefs.getString(TIME_ZONE_KEY, null)
            val timeZone = if (tzId != null) {
                val parsed = TimeZone.getTimeZone(tzId)
                // TimeZone.getTimeZone returns GMT for an unrecognised ID, so a differing id means
                // the stored value was invalid and the device default is used.
                if (parsed.id == tzId) parsed else TimeZone.getDefault()
            } else {
                TimeZone.getDefault()
            }

            // Locale.US keeps digits ASCII so strings match the stored ones.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            format.timeZone = timeZone
            val dateStr = format.format(date.time)

            val datesStr = prefs.getString(DATES_KEY, null)
            val hasException = if (!datesStr.isNullOrEmpty()) {
                // Exact whole-entry match: entries with surrounding spaces never match.
                datesStr.split(SEPARATOR).contains(dateStr)
            } else {
                false
            }

            if (hasException) {
                Log.d(TAG, "Exception found for date $dateStr (tz=${timeZone.id})")
            }
            hasException
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check exceptions: ${e.message}", e)
            AlarmTelemetry.log("[$TAG] Failed to check exceptions: ${e.message}")
            AlarmTelemetry.recordException(e)
            // Failure counts as no exception.
            false
        }
    }
}
