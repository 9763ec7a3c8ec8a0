/*
 * Stores scheduled alarms as one JSON array string under a single key in a private
 * SharedPreferences file, so they can be read back after the process restarts. Every public method
 * takes one shared lock and then works through the unlocked load and commit helpers. Because of
 * that, each read-modify-write, such as saveAlarm or removeAlarm, runs with no other writer
 * between its load and its commit. Writes use commit(), which finishes synchronously and returns a
 * Boolean that each method passes back to its caller.
 */
package com.lansavik.operonda

import android.content.Context
import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

/**
 * SharedPreferences-backed persistence for scheduled Android alarms.
 * Provides durable storage that survives app restarts and process death.
 */
object AlarmPersistence {
    private const val TAG = "AlarmPersistence"
    private const val PREFS_NAME = "shift_alarms_persistence"
    private const val KEY_ALARMS = "scheduled_alarms"
    /**
     * Monitor shared by every public method and by withLock; Kotlin synchronized is reentrant, so
     * a block passed to withLock can call loadAlarms or saveAlarm on the same thread without
     * deadlocking.
     */
    private val lock = Any()

    /**
     * When true, the next commit in commitAlarmsUnlocked or clearAll writes nothing, returns false
     * and resets the flag, so one setting fails exactly one write.
     */
    @Volatile
    internal var debugFailNextCommit: Boolean = false

    data class StoredAlarm(
        val alarmId: Int,
        val triggerAtMillis: Long,
        val title: String,
        val body: String,
        val payload: String,
        val soundName: String,
        val dismissLabel: String = "Stop",
    )

    /**
     * Runs block under the same lock as the methods below, letting a caller join several of them
     * into one atomic sequence.
     */
    fun <T> withLock(block: () -> T): T = synchronized(lock) { block() }

    private fun alarmToJson(alarm: StoredAlarm): JSONObject {
        return JSONObject().apply {
            put("alarmId", alarm.alarmId)
            put("triggerAtMillis", alarm.triggerAtMillis)
            put("title", alarm.title)
            put("body", alarm.body)
            put("payload", alarm.payload)
            put("soundName", alarm.soundName)
            put("dismissLabel", alarm.dismissLabel)
        }
    }

    /**
     * Replaces the whole stored array with alarms and expects the caller to hold lock; alarms are
     * written in list order, and a later load returns them in that order.
     */
    private fun commitAlarmsUnlocked(context: Context, alarms: List<StoredAlarm>): Boolean {
        if (debugFailNextCommit) {
            debugFailNextCommit = false
            Log.e(TAG, "debugFailNextCommit: skipping write")
            return false
        }
        val jsonArray = JSONArray()
        for (alarm in alarms) {
            jsonArray.put(alarmToJson(alarm))
        }
        // commit() rather than apply() makes the outcome known before returning; false means
        // nothing was written.
        val result = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ALARMS, jsonArray.toString())
            .commit()
        if (!result) {
            Log.e(TAG, "Failed to save ${alarms.size} alarms: commit() returned false")
        }
        return result
    }

    /**
     * Returns null when a required key is missing or has the wrong type, so one bad record is
     * skipped and the rest still load; only dismissLabel may be absent, defaulting to "Stop".
     */
    private fun jsonToAlarm(json: JSONObject): StoredAlarm? {
        return try {
            StoredAlarm(
                alarmId = json.getInt("alarmId"),
                triggerAtMillis = json.getLong("triggerAtMillis"),
                title = json.getString("title"),
                body = json.getString("body"),
                payload = json.getString("payload"),
                soundName = json.getString("soundName"),
                dismissLabel = json.optString("dismissLabel", "Stop"),
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse alarm JSON: ${e.message}")
            null
        }
    }

    private fun loadAlarmsUnlocked(context: Context): List<StoredAlarm> {
        return try {
            // An absent key yields "[]", so a fresh or cleared store loads as an empty list.
            val json = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ALARMS, "[]")
                ?: "[]"
            val jsonArray = JSONArray(json)
            val alarms = mutableListOf<StoredAlarm>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                jsonToAlarm(jsonObject)?.let { alarms.add(it) }
            }
            alarms
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load alarms: ${e.message}", e)
            emptyList()
        }
    }

    fun loadAlarms(context: Context): List<StoredAlarm> {
        return synchronized(lock) {
            loadAlarmsUnlocked(context)
        }
    }

    fun saveAlarm(
        context: Context,
        alarmId: Int,
        triggerAtMillis: Long,
        title: String,
        body: String,
        payload: String,
        soundName: String,
        dismissLabel: String = "Stop",
    ): Boolean {
        return synchronized(lock) {
            try {
                // Dropping any entry with the same alarmId keeps ids unique: saving id 7 twice
                // leaves one entry with the second values, moved to the end.
                val alarms = loadAlarmsUnlocked(context).toMutableList()
                alarms.removeAll { it.alarmId == alarmId }
                alarms.add(
                    StoredAlarm(
                        alarmId = alarmId,
                        triggerAtMillis = triggerAtMillis,
                        title = title,
                        body = body,
                        payload = payload,
                        soundName = soundName,
                        dismissLabel = dismissLabel,
                    )
                )
                val result = commitAlarmsUnlocked(context, alarms)
                if (result) {
                    Log.d(TAG, "Saved alarm ID=$alarmId, total stored=${alarms.size}")
                }
                result
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save alarm: ${e.message}", e)
                false
            }
        }
    }

    /**
     * Overwrites the stored list with exactly alarms; duplicate ids in the argument are stored as
     * given.
     */
    fun saveAlarms(context: Context, alarms: List<StoredAlarm>): Boolean {
        return synchronized(lock) {
            try {
                val result = commitAlarmsUnlocked(context, alarms)
                if (result) {
                    Log.d(TAG, "Saved ${alarms.size} alarms (commit success: $result)")
                }
                result
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save alarms: ${e.message}", e)
                false
            }
        }
    }

    fun removeAlarm(context: Context, alarmId: Int): Boolean {
        return synchronized(lock) {
            try {
                val alarms = loadAlarmsUnlocked(context)
                // An absent id counts as success without writing, so removing an alarm twice
                // returns true both times.
                if (alarms.any { it.alarmId == alarmId }) {
                    val updatedAlarms = alarms.filter { it.alarmId != alarmId }
                    val result = commitAlarmsUnlocked(context, updatedAlarms)
                    if (result) {
                        Log.d(TAG, "Removed alarm ID=$alarmId, remaining=${updatedAlarms.size}")
                    }
                    result
                } else {
                    true
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to remove alarm: ${e.message}", e)
                false
            }
        }
    }

    fun clearAll(context: Context): Boolean {
        return synchronized(lock) {
            if (debugFailNextCommit) {
                debugFailNextCommit = false
                Log.e(TAG, "debugFailNextCommit: skipping clear")
                return@synchronized false
            }
            // Removing the key instead of storing an empty array leaves loadAlarms to return an
            // empty list through its "[]" default.
            val result = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_ALARMS)
                .commit()
            if (result) {
                Log.d(TAG, "Cleared all stored alarms")
            } else {
                Log.e(TAG, "Failed to clear stored alarms: commit() returned false")
            }
            result
        }
    }
}
