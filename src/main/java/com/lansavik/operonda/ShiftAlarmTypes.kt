/*
 * Names the eight alarm type strings (four main types, each with a reminder), maps each main type
 * to its reminder and back, and groups six of them as downstream. It also reads the "type" and
 * "occurrenceKey" fields from an alarm's JSON payload and decodes a week index and day of week
 * from a numeric alarm id.
 */
package com.lansavik.operonda

import org.json.JSONObject

internal object ShiftAlarmTypes {
    const val SHIFT_START = "shift_start"
    const val SHIFT_END = "shift_end"
    const val BREAK_START = "break_start"
    const val BREAK_END = "break_end"
    const val SHIFT_START_REMINDER = "shift_start_reminder"
    const val SHIFT_END_REMINDER = "shift_end_reminder"
    const val BREAK_START_REMINDER = "break_start_reminder"
    const val BREAK_END_REMINDER = "break_end_reminder"

    val ALL = setOf(
        SHIFT_START,
        SHIFT_END,
        BREAK_START,
        BREAK_END,
        SHIFT_START_REMINDER,
        SHIFT_END_REMINDER,
        BREAK_START_REMINDER,
        BREAK_END_REMINDER
    )

    /**
     * Holds every type except SHIFT_START and SHIFT_START_REMINDER; isDownstream is true only for
     * these six.
     */
    private val DOWNSTREAM_TYPES = setOf(
        BREAK_START,
        BREAK_END,
        SHIFT_END,
        BREAK_START_REMINDER,
        BREAK_END_REMINDER,
        SHIFT_END_REMINDER
    )

    fun isDownstream(alarmType: String): Boolean = alarmType in DOWNSTREAM_TYPES

    fun isBreakEndFamily(alarmType: String): Boolean =
        alarmType == BREAK_END || alarmType == BREAK_END_REMINDER

    /**
     * This map and reminderTypeForMain are inverses over the four pairs. Any other string gives
     * null, including a type from the wrong side, such as a main type passed here.
     */
    fun mainTypeForReminder(alarmType: String): String? = when (alarmType) {
        SHIFT_START_REMINDER -> SHIFT_START
        SHIFT_END_REMINDER -> SHIFT_END
        BREAK_START_REMINDER -> BREAK_START
        BREAK_END_REMINDER -> BREAK_END
        else -> null
    }

    fun reminderTypeForMain(alarmType: String): String? = when (alarmType) {
        SHIFT_START -> SHIFT_START_REMINDER
        SHIFT_END -> SHIFT_END_REMINDER
        BREAK_START -> BREAK_START_REMINDER
        BREAK_END -> BREAK_END_REMINDER
        else -> null
    }

    /**
     * Returns null both when the payload is not valid JSON and when "type" is missing or empty, so
     * callers cannot tell the two cases apart.
     */
    fun typeOf(payload: String): String? = try {
        JSONObject(payload).optString("type", "").ifEmpty { null }
    } catch (_: Exception) {
        null
    }

    fun occurrenceKeyOf(payload: String): String? = try {
        JSONObject(payload).optString("occurrenceKey", "").ifEmpty { null }
    } catch (_: Exception) {
        null
    }

    /**
     * Everything from the ten-thousands digit up gives the week index, and the thousands digit
     * gives the day of week; the lower three digits are ignored. For example, 23456 gives (2, 3).
     * 10500 has thousands digit 0 and gives null, as do zero and negative ids.
     */
    fun parseSlotFromAlarmId(alarmId: Int): Pair<Int, Int>? {
        if (alarmId <= 0) return null
        val weekIndex = alarmId / 10000
        val dayOfWeek = (alarmId % 10000) / 1000
        if (dayOfWeek !in 1..7) return null
        return Pair(weekIndex, dayOfWeek)
    }
}
