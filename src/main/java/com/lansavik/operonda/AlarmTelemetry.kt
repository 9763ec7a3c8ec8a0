/*
 * Keeps the most recent skipped-alarm events in memory and forwards log messages and exceptions to
 * Firebase Crashlytics, swallowing any failure there so telemetry calls never throw to their
 * callers.
 */
package com.lansavik.operonda

import com.google.firebase.crashlytics.FirebaseCrashlytics

object AlarmTelemetry {
    const val MAX_RECORDED_SKIPS = 20
    private val skips = mutableListOf<Skip>()

    fun recordSkip(reason: String, alarmType: String? = null, occurrenceKey: String? = null, alarmId: Int = -1) {
        synchronized(skips) {
            skips.add(Skip(reason, alarmType, occurrenceKey, alarmId))
            // Drops the oldest first: after a 21st skip the first one is removed, so at most
            // MAX_RECORDED_SKIPS remain.
            while (skips.size > MAX_RECORDED_SKIPS) skips.removeAt(0)
        }
        log("Alarm SKIPPED - $reason. type=$alarmType, ID: $alarmId, occurrenceKey=$occurrenceKey")
    }

    /**
     * Returns a copy, so callers can iterate it while other threads keep recording.
     */
    fun getRecordedSkips(): List<Skip> = synchronized(skips) { skips.toList() }

    fun log(message: String) {
        try {
            FirebaseCrashlytics.getInstance().log(message)
        } catch (_: Throwable) {
            // Telemetry failures are ignored.
        }
    }

    fun recordException(throwable: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (_: Throwable) {
            // Telemetry failures are ignored.
        }
    }

    fun resetRecordedSkips() {
        synchronized(skips) { skips.clear() }
    }

    data class Skip(
        val reason: String,
        val alarmType: String?,
        val occurrenceKey: String?,
        val alarmId: Int,
    )
}
