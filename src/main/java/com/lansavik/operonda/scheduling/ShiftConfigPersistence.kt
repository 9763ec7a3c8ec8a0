/*
 * Everything here runs on the caller's thread and keeps no state between calls, so each load reads
 * SharedPreferences and parses the JSON again.
 */
package com.lansavik.operonda.scheduling

import android.util.Log
import com.lansavik.operonda.AlarmTelemetry
import org.json.JSONObject
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Reads the shift alarm configuration that Flutter persisted to
 * SharedPreferences (keys: "flutter.shift_alarm_config" and
 * "flutter.shift_alarm_timezone").
 */
object ShiftConfigPersistence {

    private const val TAG = "ShiftConfigPersistence"
    private const val PREFS_NAME = "FlutterSharedPreferences"
    private const val CONFIG_KEY = "flutter.shift_alarm_config"
    /**
     * Used only when the config JSON has no non-empty "timeZone" field of its own.
     */
    private const val TIME_ZONE_KEY = "flutter.shift_alarm_timezone"

    /**
     * An empty configId means the stored JSON had no "configId" key, so loadResult checks it
     * against the older plan state before accepting it.
     */
    data class ShiftConfig(
        val configId: String,
        val shiftName: String,
        val shiftType: String,
        val userId: String,
        val orgId: String,
        val weeks: List<WeekConfig>,
        val texts: NotificationTexts,
        val timeZone: TimeZone
    )

    /**
     * Lets callers tell a missing config (Absent) apart from one that is stored but could not be
     * parsed or checked (Invalid).
     */
    sealed class LoadResult {
        data class Loaded(val config: ShiftConfig) : LoadResult()
        data class Invalid(val error: Exception) : LoadResult()
        object Absent : LoadResult()
    }

    data class WeekConfig(
        val weekIndex: Int,
        val days: Map<String, DayConfig>
    )

    /**
     * startTime and endTime are format-checked only when isActive is true. startBreakTime is null
     * when the field is missing, null or empty, and breakDurationMinutes is null when its field is
     * missing or null.
     */
    data class DayConfig(
        val isActive: Boolean,
        val startTime: String,     // "HH:mm"
        val endTime: String,       // "HH:mm"
        val startBreakTime: String?,
        val breakDurationMinutes: Int?
    )

    data class NotificationTexts(
        val shiftStartTitle: String,
        val shiftStartBody: String,
        val shiftEndTitle: String,
        val shiftEndBody: String,
        val breakStartTitle: String,
        val breakStartBody: String,
        val breakEndTitle: String,
        val breakEndBody: String,
        val reminderShiftStartTitle: String,
        val reminderShiftStartBody: String,
        val reminderShiftEndTitle: String,
        val reminderShiftEndBody: String,
        val reminderBreakStartTitle: String,
        val reminderBreakStartBody: String,
        val reminderBreakEndTitle: String,
        val reminderBreakEndBody: String,
        val dismissLabel: String
    )

    /**
     * Loads the shift config from SharedPreferences, or null when it is
     * absent or invalid.
     */
    fun load(context: android.content.Context): ShiftConfig? {
        /**
         * Absent and Invalid both become null here. Callers that need to tell them apart must use
         * loadResult.
         */
        return (loadResult(context) as? LoadResult.Loaded)?.config
    }

    fun loadResult(context: android.content.Context): LoadResult {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
            val json = prefs.getString(CONFIG_KEY, null)
            if (json == null) {
                LoadResult.Absent
            } else {
                val root = JSONObject(json)
                // The zone inside the config JSON wins. An empty or missing field falls back to
                // the separate preference key, and if that is missing too the device zone is used.
                val zoneId = root.optString("timeZone").takeIf { it.isNotEmpty() }
                    ?: prefs.getString(TIME_ZONE_KEY, null)
                val config = parseConfig(root, shiftTimeZone(zoneId))
                // These checks run only for a config without an id. A config with an id skips
                // them.
                if (config.configId.isEmpty()) {
                    val legacyState = context.getSharedPreferences(
                        "shift_alarm_plan_state",
                        android.content.Context.MODE_PRIVATE
                    )
                    // A config without an id must not replace one that already had an id.
                    require(!legacyState.contains("config_id")) {
                        "Shift config identity downgrade"
                    }
                    // A mismatch counts only when the older state actually stored the field. For
                    // example, a stored org "a" and a config org "b" fails, but no stored org
                    // passes.
                    val orgMismatch =
                        legacyState.contains("config_org_id") &&
                            legacyState.getString("config_org_id", null) != config.orgId
                    val userMismatch =
                        legacyState.contains("config_user_id") &&
                            legacyState.getString("config_user_id", null) != config.userId
                    require(!orgMismatch && !userMismatch) {
                        "Legacy shift config owner changed"
                    }
                }
                LoadResult.Loaded(config)
            }
        } catch (error: Exception) {
            Log.e(TAG, "Failed to load shift config: ${error.message}", error)
            AlarmTelemetry.log("[$TAG] Failed to load shift config: ${error.message}")
            AlarmTelemetry.recordException(error)
            LoadResult.Invalid(error)
        }
    }

    private fun parseConfig(json: JSONObject, timeZone: TimeZone): ShiftConfig {
        // A missing key gives "". A key that is present must hold a non-blank string, so a JSON
        // null, a number or "  " all throw.
        val configId = if (json.has("configId")) {
            (json.get("configId") as? String)?.takeIf { it.isNotBlank() }
                ?: throw IllegalArgumentException("Invalid shift config identity")
        } else ""
        val userId = json.getString("userId")
        val orgId = json.getString("orgId")
        require(userId.isNotBlank() && orgId.isNotBlank()) {
            "Shift config owner is incomplete"
        }
        val weeksArr = json.getJSONArray("weeks")
        // weekIndex comes from each week's own field, not from its position in the array, so the
        // list order and the indexes may differ.
        val weeks = (0 until weeksArr.length()).map { i ->
            val weekJson = weeksArr.getJSONObject(i)
            val daysJson = weekJson.getJSONObject("days")
            val days = mutableMapOf<String, DayConfig>()
            // Day keys are copied exactly as stored. Their names are not checked, and only their
            // values are parsed.
            for (key in daysJson.keys()) {
                val dayJson = daysJson.getJSONObject(key)
                val isActive = dayJson.getBoolean("isActive")
                val startTime = dayJson.getString("startTime")
                val endTime = dayJson.getString("endTime")
                // isNull is true for both a missing key and a JSON null, and an empty string is
                // also turned into null. So all three mean there is no break.
                val startBreakTime = if (dayJson.isNull("startBreakTime")) null
                else dayJson.getString("startBreakTime").takeIf { it.isNotEmpty() }
                // Inactive days skip validation, so their time strings may hold any text.
                if (isActive) {
                    requireTime(startTime)
                    requireTime(endTime)
                    if (startBreakTime != null) requireTime(startBreakTime)
                }
                days[key] = DayConfig(
                    isActive = isActive,
                    startTime = startTime,
                    endTime = endTime,
                    startBreakTime = startBreakTime,
                    breakDurationMinutes = if (!dayJson.isNull("breakDurationMinutes")) dayJson.getInt("breakDurationMinutes") else null
                )
            }
            WeekConfig(
                weekIndex = weekJson.getInt("weekIndex"),
                days = days
            )
        }
        val texts = json.getJSONObject("texts")
        // Each reminder text that is missing falls back to these generic values, and those fall
        // back to "". The other texts, and dismissLabel, are required and throw when missing.
        val reminderTitle = texts.optString("reminderTitle", "")
        val reminderBody = texts.optString("reminderBody", "")
        return ShiftConfig(
            configId = configId,
            shiftName = json.getString("shiftName"),
            shiftType = json.getString("shiftType"),
            userId = userId,
            orgId = orgId,
            weeks = weeks,
            texts = NotificationTexts(
                shiftStartTitle = texts.getString("shiftStartTitle"),
                shiftStartBody = texts.getString("shiftStartBody"),
                shiftEndTitle = texts.getString("shiftEndTitle"),
                shiftEndBody = texts.getString("shiftEndBody"),
                breakStartTitle = texts.getString("breakStartTitle"),
                breakStartBody = texts.getString("breakStartBody"),
                breakEndTitle = texts.getString("breakEndTitle"),
                breakEndBody = texts.getString("breakEndBody"),
                reminderShiftStartTitle = texts.optString("reminderShiftStartTitle", reminderTitle),
                reminderShiftStartBody = texts.optString("reminderShiftStartBody", reminderBody),
                reminderShiftEndTitle = texts.optString("reminderShiftEndTitle", reminderTitle),
                reminderShiftEndBody = texts.optString("reminderShiftEndBody", reminderBody),
                reminderBreakStartTitle = texts.optString("reminderBreakStartTitle", reminderTitle),
                reminderBreakStartBody = texts.optString("reminderBreakStartBody", reminderBody),
                reminderBreakEndTitle = texts.optString("reminderBreakEndTitle", reminderTitle),
                reminderBreakEndBody = texts.optString("reminderBreakEndBody", reminderBody),
                dismissLabel = texts.getString("dismissLabel")
            ),
            timeZone = timeZone
        )
    }

    /**
     * Accepts one or two hour digits from 0 to 23 and exactly two minute digits. So "7:05" and
     * "23:59" pass, while "24:00", "7:5" and "07:05:00" fail.
     */
    private fun requireTime(value: String): String {
        // matches() needs the whole string to fit the pattern, so no anchors are needed. The
        // pattern is compiled again on every call.
        require(Pattern.compile("(?:[01]?[0-9]|2[0-3]):[0-5][0-9]").matcher(value).matches()) {
            "Invalid shift time '$value'"
        }
        return value
    }

    private fun shiftTimeZone(zoneId: String?): TimeZone {
        if (zoneId.isNullOrEmpty()) return TimeZone.getDefault()
        val timeZone = TimeZone.getTimeZone(zoneId)
        // TimeZone.getTimeZone returns GMT for an id it does not recognise. A returned id that
        // differs from the requested one therefore shows the zone is unknown, for example
        // "Nowhere/City" giving back "GMT". Custom ids that get normalised, such as "GMT+1", are
        // also sent to the device zone by this check.
        if (timeZone.id != zoneId) {
            AlarmTelemetry.log(
                "[$TAG] Unknown shift timezone '$zoneId', using the device one"
            )
            return TimeZone.getDefault()
        }
        return timeZone
    }
}
