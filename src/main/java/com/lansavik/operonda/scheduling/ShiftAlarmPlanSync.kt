/*
 * Keeps the operating system's shift alarms, the stored alarm list and a small preferences record
 * in step with the current shift config. Each sync loads the config, works out whether the
 * recorded plan identity changed or legacy alarms must be adopted, and recalculates alarms for the
 * scheduling window. Before scheduling, it journals every plan alarm id that might be live, so
 * that a failure at any later step still leaves enough to cancel stale alarms on retry. It then
 * schedules, persists under the persistence lock, cancels stale ids, and only at the end commits
 * the new identity and a journal narrowed to the scheduled ids. Clearing cancels every session
 * alarm and puts the already cancelled ones back if any cancel or the save fails.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lansavik.operonda.AlarmActionTracker
import com.lansavik.operonda.AlarmPersistence
import com.lansavik.operonda.AlarmTelemetry
import com.lansavik.operonda.NativeAlarmManager
import com.lansavik.operonda.ShiftAlarmTypes
import com.lansavik.operonda.ShiftStartSnoozeExhaustedTracker
import com.lansavik.operonda.SnoozePersistence
import org.json.JSONObject

object ShiftAlarmPlanSync {
    private const val TAG = "ShiftAlarmPlanSync"
    /**
     * Preferences file holding the identity of the plan whose alarms are live and the journal of
     * plan alarm ids that may still be registered.
     */
    private const val STATE_PREFS = "shift_alarm_plan_state"
    private const val TRACKED_PLAN_IDS_KEY = "tracked_plan_ids"
    /**
     * Tells a journal that was never written, which makes sync treat every possible plan id as
     * live, apart from one that was written empty.
     */
    private const val TRACKER_INITIALIZED_KEY = "tracker_initialized"
    private const val CONFIG_ORG_ID_KEY = "config_org_id"
    private const val CONFIG_USER_ID_KEY = "config_user_id"
    private const val CONFIG_ID_KEY = "config_id"

    /**
     * One-shot hook run after scheduling and before persisting; it is volatile so a value set from
     * another thread is seen by the sync thread.
     */
    @Volatile
    internal var debugAfterScheduling: (() -> Unit)? = null

    /**
     * Returns false when pending recovery, config loading, any persistence or cancellation step
     * fails, or when some calculated alarm could not be scheduled.
     */
    fun sync(context: Context, nowMillis: Long = System.currentTimeMillis()): Boolean {
        return ShiftAlarmMutationCoordinator.withLock(SyncTask(context, nowMillis, 1)) as Boolean
    }

    /** The body of sync, run under the coordinator lock through [SyncTask]. */
    @JvmStatic
    fun syncRecovering(context: Context, nowMillis: Long): Boolean {
        // Nothing is changed unless the coordinator's pending recovery succeeds first.
        if (!ShiftAlarmMutationCoordinator.recoverPending(context)) return false
        return syncLocked(context, nowMillis)
    }

    fun clear(context: Context): Boolean {
        return ShiftAlarmMutationCoordinator.withLock(ScheduleCheckTask(context, 1)) as Boolean
    }

    /** The body of clear, run under the coordinator lock through [ScheduleCheckTask]. */
    @JvmStatic
    fun clearRecovering(context: Context): Boolean {
        // As with sync, clearing starts only after pending recovery succeeds.
        if (!ShiftAlarmMutationCoordinator.recoverPending(context)) return false
        return clearLocked(context)
    }

    /** Drops every shift session alarm from storage, under the persistence lock through [ScheduleCheckTask]. */
    @JvmStatic
    fun saveNonShiftAlarms(context: Context): Boolean =
            AlarmPersistence.saveAlarms(context, AlarmPersistence.loadAlarms(context)
                .filterNot { ShiftAlarmCalculator.isShiftSessionAlarmId(it.alarmId) })

    private fun clearLocked(context: Context): Boolean {
        // Loaded before any cancel, so alarms that were cancelled can be scheduled again from
        // their stored entries.
        val originalAlarms = AlarmPersistence.loadAlarms(context)
        val cancelled = mutableSetOf<Int>()
        var cancelFailed = false
        // Every id is attempted even after a failure, so the cancelled set records each alarm that
        // now needs restoring.
        ShiftAlarmCalculator.allShiftSessionAlarmIds().forEach { alarmId ->
            if (NativeAlarmManager.cancelAlarm(context, alarmId)) {
                cancelled.add(alarmId)
            } else {
                cancelFailed = true
            }
        }
        if (cancelFailed) {
            // Restore the alarms that were already cancelled so the plan stays intact.
            originalAlarms.filter { it.alarmId in cancelled }.forEach {
                ShiftAlarmMutationCoordinator.schedule(context, it)
            }
            AlarmTelemetry.log("[$TAG] Shift alarm cancellation failed")
            return false
        }
        // If the stored list cannot be rewritten, every stored session alarm is scheduled again,
        // keeping the OS and storage in agreement.
        if (!(AlarmPersistence.withLock(ScheduleCheckTask(context, 2)) as Boolean)) {
            originalAlarms.filter { ShiftAlarmCalculator.isShiftSessionAlarmId(it.alarmId) }.forEach {
                ShiftAlarmMutationCoordinator.schedule(context, it)
            }
            AlarmTelemetry.log("[$TAG] Failed to persist cleared shift plan")
            return false
        }
        SnoozePersistence.clearAll(context)
        ShiftStartSnoozeExhaustedTracker.clearAll(context)
        val state = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE)
        // The initialized flag is set with an empty journal, so the next sync has no tracked ids
        // instead of falling back to every possible plan id. A failed commit here is only logged,
        // and clearing still reports success.
        if (!state.edit()
            .remove(CONFIG_ORG_ID_KEY).remove(CONFIG_USER_ID_KEY).remove(CONFIG_ID_KEY)
            .remove(TRACKED_PLAN_IDS_KEY).putBoolean(TRACKER_INITIALIZED_KEY, true).commit()
        ) AlarmTelemetry.log("[$TAG] Cleared alarms but failed to clear plan identity")
        AlarmTelemetry.log("[$TAG] Cleared every shift alarm")
        return true
    }

    private fun syncLocked(context: Context, nowMillis: Long): Boolean {
        val load = ShiftConfigPersistence.loadResult(context)
        val config = when (load) {
            ShiftConfigPersistence.LoadResult.Absent -> {
                AlarmTelemetry.log("[$TAG] No shift config found, clearing shift alarms")
                // A missing config means no plan at all, so every shift alarm is cleared.
                return clearLocked(context)
            }
            is ShiftConfigPersistence.LoadResult.Invalid -> {
                AlarmTelemetry.log("[$TAG] Invalid shift config; preserving last valid plan for retry")
                return false
            }
            is ShiftConfigPersistence.LoadResult.Loaded -> load.config
        }
        val state = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE)
        // An identity counts as recorded only when the config has a non-empty configId and all
        // three keys are stored.
        val hasIdentity = config.configId.isNotEmpty() &&
            state.contains(CONFIG_ORG_ID_KEY) && state.contains(CONFIG_USER_ID_KEY) &&
            state.contains(CONFIG_ID_KEY)
        // Any one differing field marks a change, for example the same org and user with a new
        // configId.
        val identityChanged = hasIdentity && (
            state.getString(CONFIG_ORG_ID_KEY, null) != config.orgId ||
                state.getString(CONFIG_USER_ID_KEY, null) != config.userId ||
                state.getString(CONFIG_ID_KEY, null) != config.configId
            )
        // A null planId, from an empty configId, is passed on to the suppression check and
        // disables legacy adoption and plan replacement.
        val planId = if (config.configId.isNotEmpty()) AlarmActionTracker.planIdentity(
            config.orgId, config.userId, config.configId
        ) else null

        val allAlarms = AlarmPersistence.loadAlarms(context)
        val existingAlarms = allAlarms
            .filter { ShiftAlarmCalculator.isShiftSessionAlarmId(it.alarmId) }
        // An unparsable payload never belongs. An empty configId in the payload is accepted as an
        // alarm written before config ids were recorded.
        fun belongsToPlan(alarm: AlarmPersistence.StoredAlarm): Boolean = try {
            val root = JSONObject(alarm.payload)
            val configId = root.optString("configId")
            root.optString("orgId") == config.orgId && root.optString("userId") == config.userId &&
                (configId.isEmpty() || configId == config.configId)
        } catch (_: Exception) { false }
        // Stored alarms without a recorded identity that all match this config are adopted as its plan.
        val migrateLegacy = config.configId.isNotEmpty() && !hasIdentity && existingAlarms.isNotEmpty() &&
            existingAlarms.all { belongsToPlan(it) }
        // Session alarms exist with no recorded identity and at least one of them does not match
        // this config, so their old action flags cannot be trusted and the plan is replaced.
        val rebaseUnownedActions = !hasIdentity && !migrateLegacy &&
            existingAlarms.isNotEmpty() && config.configId.isNotEmpty()
        val replacePlan = config.configId.isNotEmpty() && (identityChanged || rebaseUnownedActions)

        // Action flags and snooze-exhausted state are adopted under the new planId before any
        // alarm is rewritten; if either step fails the sync stops with nothing changed.
        if (migrateLegacy && planId != null && (
                !AlarmActionTracker.adoptLegacyActions(context, planId) ||
                    !ShiftStartSnoozeExhaustedTracker.adoptLegacyState(context, planId)
                )) {
            AlarmTelemetry.log("[$TAG] Failed to migrate legacy alarm state")
            return false
        }
        if (migrateLegacy) {
            existingAlarms.filterNot { ShiftAlarmCalculator.isShiftPlanAlarmId(it.alarmId) }.forEach { alarm ->
                val root = JSONObject(alarm.payload)
                if (root.optString("configId").isEmpty()) {
                    // Past alarms without a configId are cancelled and removed, and future ones
                    // are rescheduled with the configId stamped into the payload.
                    if (alarm.triggerAtMillis <= nowMillis) {
                        if (!NativeAlarmManager.cancelAlarm(context, alarm.alarmId) ||
                            !AlarmPersistence.removeAlarm(context, alarm.alarmId)
                        ) return false
                    } else {
                        root.put("configId", config.configId)
                        if (!ShiftAlarmMutationCoordinator.schedulePersisted(
                                context, alarm.copy(payload = root.toString())
                            )
                        ) return false
                    }
                }
            }
        }

        val originalPlanAlarms = allAlarms.associateBy { it.alarmId }
        // Only filled when replacing, since these non-plan session alarms are what must be
        // restored if replacement fails.
        val originalSessionAlarms = if (replacePlan) allAlarms.filter {
            ShiftAlarmCalculator.isShiftSessionAlarmId(it.alarmId) && !ShiftAlarmCalculator.isShiftPlanAlarmId(it.alarmId)
        } else emptyList()
        if (replacePlan) ShiftAlarmCalculator.allShiftSnoozeAlarmIds().forEach { snoozeId ->
            if (!NativeAlarmManager.cancelAlarm(context, snoozeId)) {
                originalSessionAlarms.forEach { ShiftAlarmMutationCoordinator.schedule(context, it) }
                AlarmTelemetry.log("[$TAG] Failed to cancel inherited snoozes")
                return false
            }
        }
        // On replacement the earlier action flags belong to another plan, so no calculated alarm
        // is suppressed.
        val alarms = ShiftAlarmCalculator.schedulingWindow(config.timeZone, nowMillis)
            .flatMap { date -> ShiftAlarmCalculator.calculateForDate(config, date, nowMillis) }
            .filter { replacePlan || !isAlreadyHandled(context, it, planId) }
        val nextIds = alarms.map { it.alarmId }.toSet()
        // Without an initialized journal, every possible plan id is assumed live, so any of them
        // not scheduled again gets cancelled.
        val tracked = if (state.getBoolean(TRACKER_INITIALIZED_KEY, false)) {
            state.getStringSet(TRACKED_PLAN_IDS_KEY, emptySet())
                ?.mapNotNull { it.toIntOrNull() }?.toSet().orEmpty()
        } else {
            ShiftAlarmCalculator.allShiftPlanAlarmIds().toSet()
        }
        // Example: tracked {101, 102}, stored plan alarm 103 and next {102, 104} give previousIds
        // {101, 102, 103} and cleanupIds {101, 102, 103, 104}.
        val previousIds = tracked +
            allAlarms.filter { ShiftAlarmCalculator.isShiftPlanAlarmId(it.alarmId) }.map { it.alarmId }
        // Every id that may be live is journaled first so stale alarms can still be cancelled after a failure.
        val cleanupIds = previousIds + nextIds
        if (!state.edit().putStringSet(
                TRACKED_PLAN_IDS_KEY, cleanupIds.map(Int::toString).toSet()
            ).putBoolean(TRACKER_INITIALIZED_KEY, true).commit()
        ) {
            AlarmTelemetry.log("[$TAG] Failed to stage alarm cleanup journal")
            return false
        }
        Log.d(TAG, "Calculated ${alarms.size} alarms for the scheduling window")
        AlarmTelemetry.log("[$TAG] Scheduling ${alarms.size} alarms")

        var scheduledAll = true
        val scheduled = mutableListOf<AlarmPersistence.StoredAlarm>()
        alarms.forEach { alarm ->
            if (NativeAlarmManager.scheduleAlarm(
                    context, alarm.alarmId, alarm.triggerAtMillis, alarm.title,
                    alarm.body, alarm.payload, alarm.soundName, alarm.dismissLabel
                )
            ) scheduled.add(alarm) else {
                // When scheduling fails, the previously stored entry for that id, if there is one,
                // is kept so storage still describes it.
                originalPlanAlarms[alarm.alarmId]?.let(scheduled::add)
                scheduledAll = false
            }
        }
        debugAfterScheduling?.let {
            // Cleared before the call so the hook runs at most once.
            debugAfterScheduling = null
            it()
        }
        var retainedCount = 0
        val persisted = AlarmPersistence.withLock {
            // Reloaded under the lock so entries written since the first load are kept. All plan
            // alarms, and on replacement all session alarms, are dropped before the scheduled ones
            // are added.
            val retained = AlarmPersistence.loadAlarms(context).filterNot {
                ShiftAlarmCalculator.isShiftPlanAlarmId(it.alarmId) ||
                    (replacePlan && ShiftAlarmCalculator.isShiftSessionAlarmId(it.alarmId))
            }
            retainedCount = retained.size
            AlarmPersistence.saveAlarms(context, retained + scheduled)
        }
        if (!persisted) {
            // Ids whose rollback fails stay in the journal next to the previous ids, so a later
            // sync can still cancel them.
            val failedRollbacks = scheduled.filter {
                !ShiftAlarmMutationCoordinator.rollbackScheduledAlarm(
                    context, it.alarmId, originalPlanAlarms[it.alarmId]
                )
            }.mapTo(mutableSetOf()) { it.alarmId }
            originalSessionAlarms.forEach { ShiftAlarmMutationCoordinator.schedule(context, it) }
            saveTrackedPlanIds(state, previousIds + failedRollbacks)
            AlarmTelemetry.log("[$TAG] persistence write failed; restored previous AlarmManager plan")
            Log.e(TAG, "persistence write failed; restored previous plan")
            return false
        }
        val scheduledIds = scheduled.map { it.alarmId }.toSet()
        var cleanupFailed = false
        // Only plan ids are cancelled here. The cancel call always runs first, so a single failure
        // does not stop the other ids from being attempted. In the example, 101 and 103 are
        // cancelled when 102 and 104 were scheduled.
        cleanupIds.subtract(scheduledIds).forEach { id ->
            if (ShiftAlarmCalculator.isShiftPlanAlarmId(id) &&
                (!NativeAlarmManager.cancelAlarm(context, id) || cleanupFailed)
            ) cleanupFailed = true
        }
        // The widened journal is left in place, so the next sync retries these cancellations.
        if (cleanupFailed) {
            AlarmTelemetry.log("[$TAG] Stale alarm cancellation failed; cleanup journal retained")
            return false
        }
        if (replacePlan && planId != null) {
            // Flags are cleared only once the new plan is live; if this fails, the identity is not
            // advanced, so the next sync replaces the plan again.
            if (!AlarmActionTracker.clearActionsExceptPlan(context, planId)) {
                AlarmTelemetry.log("[$TAG] Failed to clear action flags; identity not advanced")
                return false
            }
            SnoozePersistence.clearAll(context)
            ShiftStartSnoozeExhaustedTracker.clearUnlessOwnedBy(context, planId)
        }
        // The identity is recorded only for a non-empty configId, and the journal is narrowed to
        // the ids that were actually scheduled.
        val committed = state.edit().apply {
            if (config.configId.isNotEmpty()) {
                putString(CONFIG_ORG_ID_KEY, config.orgId).putString(CONFIG_USER_ID_KEY, config.userId)
                    .putString(CONFIG_ID_KEY, config.configId)
            }
        }.putStringSet(TRACKED_PLAN_IDS_KEY, scheduledIds.map(Int::toString).toSet())
            .putBoolean(TRACKER_INITIALIZED_KEY, true).commit()
        if (!committed) {
            AlarmTelemetry.log("[$TAG] Failed to commit plan identity; next sync will retry")
            return false
        }
        AlarmTelemetry.log(
            "[$TAG] completed. Scheduled ${scheduled.size}/${alarms.size} alarms, kept $retainedCount non-plan entries"
        )
        Log.d(TAG, "completed. Scheduled ${scheduled.size}/${alarms.size} alarms, kept $retainedCount non-plan entries")
        // The committed state stands even when this is false, since false here only reports that
        // some alarm failed to schedule.
        return scheduledAll
    }

    private fun isAlreadyHandled(
        context: Context,
        alarm: AlarmPersistence.StoredAlarm,
        planId: String?
    ): Boolean {
        // Alarms without a type or an occurrence key are never suppressed.
        val type = ShiftAlarmTypes.typeOf(alarm.payload) ?: return false
        val occurrenceKey = ShiftAlarmTypes.occurrenceKeyOf(alarm.payload) ?: return false
        return AlarmActionTracker.suppressionReason(context, type, occurrenceKey, planId) != null
    }

    /**
     * Writes the journal and marks it initialized in the same commit, returning whether the commit
     * succeeded.
     */
    private fun saveTrackedPlanIds(state: SharedPreferences, planIds: Set<Int>): Boolean =
        state.edit().putStringSet(TRACKED_PLAN_IDS_KEY, planIds.map(Int::toString).toSet())
            .putBoolean(TRACKER_INITIALIZED_KEY, true).commit()
}
