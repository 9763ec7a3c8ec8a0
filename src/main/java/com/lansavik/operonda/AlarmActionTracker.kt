package com.lansavik.operonda

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

/**
 * AlarmActionTracker: Tracks which scheduled alarms have been actioned by the user.
 * Storage: Uses SharedPreferences (keys in FlutterSharedPreferences for Flutter compatibility,
 * mirrored into a legacy native store).
 * Key: "{alarmType}_{occurrenceKey}" -> Boolean
 * Value: true if alarm has been actioned, false otherwise (missing key = false).
 */
object AlarmActionTracker {
    private const val TAG = "AlarmActionTracker"
    /**
     * Native-only store; holds the same keys as the Flutter store, without the "flutter." prefix.
     */
    private const val LEGACY_PREFS_NAME = "alarm_actions_tracker"
    private const val FLUTTER_PREFS_NAME = "FlutterSharedPreferences"
    private const val FLUTTER_KEY_PREFIX = "flutter."
    /**
     * Identity rows sit beside each action flag under this prefix and record which plan claimed
     * the flag.
     */
    private const val ACTION_IDENTITY_PREFIX = "shift_alarm_action_identity_"

    /**
     * Plan fingerprint built from organisation, user and config ids.
     */
    fun planIdentity(orgId: String, userId: String, configId: String): String =
        JSONArray(listOf(orgId, userId, configId)).toString()

    /** Same fingerprint from a JSON payload; null when a field is missing or the JSON is invalid. */
    fun planIdentityFromPayload(payload: String): String? = try {
        val json = JSONObject(payload)
        val org = json.optString("orgId")
        val user = json.optString("userId")
        val config = json.optString("configId")
        // optString yields "" for a missing field, so a missing, empty or non-string-coerced blank
        // id all give null.
        if (org.isEmpty() || user.isEmpty() || config.isEmpty()) null else planIdentity(org, user, config)
    } catch (_: Exception) {
        null
    }

    /**
     * The "flutter." prefix stays in front, so a Flutter identity row is still stored as a Flutter
     * key. Example: "flutter.shift_start_k1" ->
     * "flutter.shift_alarm_action_identity_shift_start_k1".
     */
    private fun identityKey(compositeKey: String): String =
        if (compositeKey.startsWith(FLUTTER_KEY_PREFIX)) {
            "$FLUTTER_KEY_PREFIX$ACTION_IDENTITY_PREFIX${compositeKey.removePrefix(FLUTTER_KEY_PREFIX)}"
        } else {
            "$ACTION_IDENTITY_PREFIX$compositeKey"
        }

    private fun applyIdentity(
        editor: SharedPreferences.Editor,
        compositeKey: String,
        planIdentity: String?
    ): SharedPreferences.Editor = if (planIdentity == null) {
        editor.remove(identityKey(compositeKey))
    } else {
        editor.putString(identityKey(compositeKey), planIdentity)
    }

    private fun looksLikeActionKey(key: String): Boolean =
        if (key.startsWith("$FLUTTER_KEY_PREFIX$ACTION_IDENTITY_PREFIX")) {
            true
        } else {
            val logical = key.removePrefix(FLUTTER_KEY_PREFIX)
            looksLikeLogicalActionKey(logical)
        }

    private fun looksLikeLogicalActionKey(key: String): Boolean =
        ShiftAlarmTypes.ALL.any { alarmType -> key.startsWith("${alarmType}_") }

    fun markActioned(
        context: Context,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String? = null
    ) {
        val key = "${alarmType}_$occurrenceKey"

        // Legacy native store
        context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(key, true).let { applyIdentity(it, key, planIdentity) }.apply()

        // Mirror into Flutter SharedPreferences so Dart can read consistently
        context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean("$FLUTTER_KEY_PREFIX$key", true)
            .let { applyIdentity(it, "$FLUTTER_KEY_PREFIX$key", planIdentity) }
            .apply()

        Log.d(TAG, "Marked alarm as actioned: $key")
        // The stores are written first, so the snooze and playback steps below already see this
        // occurrence as actioned.
        SnoozeScheduler.cancelPendingSnooze(context, alarmType)
        // A successful shift_start clears the snooze-exhausted flag.
        if (alarmType == "shift_start") {
            ShiftStartSnoozeExhaustedTracker.clearExhausted(context)
        }
        ShiftAlarmActivePlayback.trySilenceForMark(
            context,
            alarmType,
            occurrenceKey,
            planIdentity
        )
    }

    fun isActioned(
        context: Context,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String? = null
    ): Boolean {
        val key = "${alarmType}_$occurrenceKey"

        // Flutter prefs are checked first
        val flutterPrefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
        val flutterKey = "$FLUTTER_KEY_PREFIX$key"
        // With an identity only the identity rows are compared and the boolean flags are ignored;
        // a flag from another plan or with no owner reads as not actioned.
        if (planIdentity != null) {
            val flutterIdentity = flutterPrefs.getString(identityKey(flutterKey), null)
            if (flutterIdentity != planIdentity) {
                val legacyIdentity =
                    context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
                        .getString(identityKey(key), null)
                // Legacy is consulted only when the Flutter identity is absent or belongs to
                // another plan.
                return legacyIdentity == planIdentity
            }
            Log.d(TAG, "Alarm already actioned (flutter prefs): $key")
            return true
        }
        // Without an identity any true flag in either store counts, whichever plan wrote it.
        val actionedFlutter = flutterPrefs.getBoolean(flutterKey, false)
        if (actionedFlutter) {
            Log.d(TAG, "Alarm already actioned (flutter prefs): $key")
            return true
        }

        // Fallback: legacy prefs
        val legacyPrefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
        val actionedLegacy = legacyPrefs.getBoolean(key, false)
        if (actionedLegacy) {
            Log.d(TAG, "Alarm already actioned (legacy prefs): $key")
        }
        return actionedLegacy
    }

    /**
     * Assigns [planIdentity] to actioned keys (legacy and Flutter prefs) that have no identity yet.
     *
     * @return true only when the commits succeed.
     */
    fun adoptLegacyActions(context: Context, planIdentity: String): Boolean {
        val legacyPrefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
        val legacyEditor = legacyPrefs.edit()
        // Only true flags whose key starts with a known alarm type are adopted; other rows in the
        // store are left alone.
        val actionedKeys = legacyPrefs.all
            .filter { it.value == true }
            .keys
            .filter(::looksLikeLogicalActionKey)
        actionedKeys.forEach { key ->
            // A key already claimed by a plan keeps its claim.
            if (!legacyPrefs.contains(identityKey(key))) {
                legacyEditor.putString(identityKey(key), planIdentity)
            }
        }

        val flutterPrefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
        val flutterEditor = flutterPrefs.edit()
        flutterPrefs.all
            .filter { it.value == true }
            .keys
            .filter { it.startsWith(FLUTTER_KEY_PREFIX) }
            .filter { looksLikeLogicalActionKey(it.removePrefix(FLUTTER_KEY_PREFIX)) }
            .forEach { key ->
                if (!flutterPrefs.contains(identityKey(key))) {
                    flutterEditor.putString(identityKey(key), planIdentity)
                }
            }

        // && short-circuits: when the legacy commit fails, the Flutter edits are never committed.
        return legacyEditor.commit() && flutterEditor.commit()
    }

    fun clearActioned(context: Context, alarmType: String, occurrenceKey: String) {
        val key = "${alarmType}_$occurrenceKey"

        context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove(key).remove(identityKey(key)).apply()

        // Remove from Flutter SharedPreferences
        context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove("$FLUTTER_KEY_PREFIX$key").remove(identityKey("$FLUTTER_KEY_PREFIX$key"))
            .apply()

        Log.d(TAG, "Cleared alarm action: $key")
    }

    /**
     * Clear all actioned alarm claims which do not belong to [planIdentity].
     * Rows without an identity are cleared as well.
     */
    fun clearActionsExceptPlan(context: Context, planIdentity: String): Boolean {
        val legacyPrefs = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
        val legacyEditor = legacyPrefs.edit()
        // Both flag keys and identity keys are mapped back to the logical key, so a key found only
        // through its identity row is also handled.
        legacyPrefs.all.keys
            .mapNotNull {
                when {
                    looksLikeLogicalActionKey(it) -> it
                    it.startsWith(ACTION_IDENTITY_PREFIX) -> it.removePrefix(ACTION_IDENTITY_PREFIX)
                    else -> null
                }
            }
            .filter(::looksLikeLogicalActionKey)
            .distinct()
            .filter { key -> legacyPrefs.getString(identityKey(key), null) != planIdentity }
            .forEach { key -> legacyEditor.remove(key).remove(identityKey(key)) }

        val flutterPrefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
        val flutterEditor = flutterPrefs.edit()
        flutterPrefs.all.keys
            .mapNotNull {
                when {
                    it.startsWith("$FLUTTER_KEY_PREFIX$ACTION_IDENTITY_PREFIX") ->
                        "$FLUTTER_KEY_PREFIX${it.removePrefix("$FLUTTER_KEY_PREFIX$ACTION_IDENTITY_PREFIX")}"
                    it.startsWith(FLUTTER_KEY_PREFIX) &&
                        looksLikeLogicalActionKey(it.removePrefix(FLUTTER_KEY_PREFIX)) -> it
                    else -> null
                }
            }
            .distinct()
            .filter { key ->
                flutterPrefs.getString(identityKey(key), null) != planIdentity
            }
            .forEach { key -> flutterEditor.remove(key).remove(identityKey(key)) }

        // Same short-circuit as adoptLegacyActions: a failed legacy commit skips the Flutter
        // commit.
        return legacyEditor.commit() && flutterEditor.commit()
    }

    /**
     * Clear all alarm actions (both legacy and Flutter prefs).
     *
     * @return true only when both synchronous commits succeed.
     */
    fun clearAll(context: Context): Boolean {
        // The legacy store holds only tracker data, so clear() is used; the Flutter store is
        // shared with other Dart settings and is filtered key by key.
        val legacyCleared = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()

        val flutterPrefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
        val flutterEditor = flutterPrefs.edit()
        flutterPrefs.all.keys
            .filter { it.startsWith(FLUTTER_KEY_PREFIX) && looksLikeActionKey(it) }
            .forEach { flutterEditor.remove(it) }

        // Both commits always run because each result is held in its own value before being
        // combined.
        val flutterCleared = flutterEditor.commit()
        val cleared = legacyCleared && flutterCleared
        if (cleared) {
            Log.d(TAG, "Cleared all alarm actions")
        } else {
            Log.e(TAG, "Failed to clear all alarm actions")
        }
        return cleared
    }

    /**
     * Break-end family alarms are skipped at fire time unless break_start was actioned
     * for the same occurrence.
     *
     * @return a short reason string when the fire must be skipped, null when it should proceed.
     */
    fun fireTimeSkipReason(
        context: Context,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String? = null
    ): String? {
        // Only break-end family types can be skipped here; every other type always proceeds.
        if (!ShiftAlarmTypes.isBreakEndFamily(alarmType)) return null
        // break_start is checked with the same occurrence and plan identity as the alarm being
        // fired.
        if (isActioned(context, "break_start", occurrenceKey, planIdentity)) return null
        return "break_start not actioned for this occurrence"
    }

    /**
     * Returns a human-readable reason when this occurrence must not fire, null when it may.
     *
     * - A type is finished once it is actioned.
     * - A reminder is dead once its main type is finished.
     * - Every known type is dead once the journey is finished (`shift_end` actioned).
     */
    fun suppressionReason(
        context: Context,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String? = null
    ): String? {
        // The checks run in this order, so the first match decides which reason is returned.
        if (isActioned(context, alarmType, occurrenceKey, planIdentity)) {
            return "user already actioned $alarmType"
        }

        val mainType = ShiftAlarmTypes.mainTypeForReminder(alarmType)
        if (mainType != null && isActioned(context, mainType, occurrenceKey, planIdentity)) {
            return "main type $mainType already actioned"
        }

        // Unknown types are not suppressed by shift_end; shift_end itself is already caught by the
        // first check.
        val shiftEndActioned = ShiftAlarmTypes.ALL.contains(alarmType) &&
            isActioned(context, "shift_end", occurrenceKey, planIdentity)
        if (shiftEndActioned) {
            return "journey already finished (shift_end actioned)"
        }

        return null
    }
}
