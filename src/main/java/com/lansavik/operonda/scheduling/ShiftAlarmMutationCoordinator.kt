/*
 * Keeps the native alarm schedule and the stored alarm list in step by writing a journal entry
 * before each change and clearing it once both sides agree. A mutation first replays any leftover
 * entry, notes the stored alarm it will replace, commits the entry, changes the alarm manager,
 * then updates persistence. If persistence fails, the alarm manager change is rolled back, and the
 * entry is dropped only once that rollback works. A later recoverPending call replays any entry
 * that remains. All of this runs under one lock.
 */
package com.lansavik.operonda.scheduling

import android.content.Context

import com.lansavik.operonda.AlarmPersistence
import com.lansavik.operonda.AlarmTelemetry
import com.lansavik.operonda.NativeAlarmManager

import org.json.JSONObject

object ShiftAlarmMutationCoordinator {
  private const val JOURNAL_PREFS = "shift_alarm_mutation_journal"
  private const val JOURNAL_KEY = "pending_mutation"
  private const val OPERATION_SCHEDULE = "schedule"
  private const val OPERATION_CANCEL = "cancel"
  /**
   * Single monitor for every mutation and recovery; JVM monitors are reentrant, so recoverPending
   * can run from inside another withLock block on the same thread.
   */
  private val lock = Any()

  @Volatile
  internal var debugAfterAlarmManagerMutation: (() -> Unit)? = null

  fun schedulePersisted(
    context: Context,
    alarm: AlarmPersistence.StoredAlarm,
  ): Boolean = withLock {
    // A leftover entry must be replayed first; if that fails, the new mutation is refused so one
    // entry never overwrites another.
    if (!recoverPending(context)) return@withLock false
    val previous =
      AlarmPersistence.loadAlarms(context).firstOrNull { existing ->
        existing.alarmId == alarm.alarmId
      }
    // Committed before the alarm manager is touched, so a process death after scheduling still
    // leaves a record for recovery.
    if (!writeJournal(context, OPERATION_SCHEDULE, alarm)) return@withLock false
    if (!schedule(context, alarm)) {
      // Scheduling failed and nothing changed, so the entry only needs dropping.
      clearJournal(context)
      return@withLock false
    }
    runDebugMutationHook()
    if (
      AlarmPersistence.saveAlarm(
        context,
        alarm.alarmId,
        alarm.triggerAtMillis,
        alarm.title,
        alarm.body,
        alarm.payload,
        alarm.soundName,
        alarm.dismissLabel,
      )
    ) {
      // Both sides are updated, but the call reports false if the entry cannot be cleared; the
      // entry is then replayed later.
      return@withLock clearJournal(context)
    }

    // Restores the previous alarm, or cancels when there was none; if rollback fails, recovery
    // later re-schedules and re-saves the new alarm.
    if (rollbackScheduledAlarm(context, alarm.alarmId, previous)) clearJournal(context)
    false
  }

  fun cancelPersisted(
    context: Context,
    alarmId: Int,
  ): Boolean = withLock {
    if (!recoverPending(context)) return@withLock false
    val previous =
      AlarmPersistence.loadAlarms(context).firstOrNull { existing -> existing.alarmId == alarmId }
    // An unknown id still gets a journal entry, using a placeholder with trigger time 0;
    // dismissLabel takes the StoredAlarm default.
    val target =
      previous
        ?: AlarmPersistence.StoredAlarm(
          alarmId = alarmId,
          triggerAtMillis = 0L,
          title = "",
          body = "",
          payload = "",
          soundName = "",
        )
    if (!writeJournal(context, OPERATION_CANCEL, target)) return@withLock false
    // On failure the entry stays, so the next recovery retries cancel and remove.
    if (!NativeAlarmManager.cancelAlarm(context, alarmId)) return@withLock false
    runDebugMutationHook()
    if (AlarmPersistence.removeAlarm(context, alarmId)) return@withLock clearJournal(context)
    // Removal failed, so the cancelled alarm is re-armed; with no previous alarm there is nothing
    // to restore.
    if (previous == null || schedule(context, previous)) clearJournal(context)
    false
  }

  fun recoverPending(context: Context): Boolean =
    withLock(ScheduleCheckTask(context, 0)) as Boolean

  /** The body of recoverPending, run under the coordinator lock through [ScheduleCheckTask]. */
  @JvmStatic
  fun recoverPendingJournal(context: Context): Boolean {
    val raw =
      try {
        // Reads through all rather than getString, so a non-string value does not throw
        // ClassCastException; a missing key returns true at once.
        context.getSharedPreferences(JOURNAL_PREFS, Context.MODE_PRIVATE).all[JOURNAL_KEY]
          ?.toString()
      } catch (error: Exception) {
        AlarmTelemetry.recordException(error)
        return false
      } ?: return true

    val pending =
      try {
        PendingMutation.fromJson(JSONObject(raw))
      } catch (error: Exception) {
        AlarmTelemetry.recordException(error)
        // An unparseable entry can never be replayed, so it is dropped and the result is whether
        // that worked.
        return clearJournal(context)
      }

    val outcome =
      when (pending.operation) {
        OPERATION_SCHEDULE -> recoverSchedule(context, pending.alarm)
        OPERATION_CANCEL ->
          NativeAlarmManager.cancelAlarm(context, pending.alarm.alarmId) &&
            AlarmPersistence.removeAlarm(context, pending.alarm.alarmId)
        else -> true
      }
    if (outcome) return clearJournal(context)

    AlarmTelemetry.log(
      "[ShiftAlarmMutationCoordinator] Pending ${pending.operation} recovery will retry for " +
        "id=${pending.alarm.alarmId}",
    )
    return false
  }

  private fun recoverSchedule(context: Context, alarm: AlarmPersistence.StoredAlarm): Boolean {
    // An alarm already due is removed, not re-armed: with triggerAtMillis 1000 and now 5000, it is
    // cancelled and deleted.
    if (alarm.triggerAtMillis <= System.currentTimeMillis()) {
      return NativeAlarmManager.cancelAlarm(context, alarm.alarmId) &&
        AlarmPersistence.removeAlarm(context, alarm.alarmId)
    }
    if (!schedule(context, alarm)) return false
    return AlarmPersistence.saveAlarm(
      context,
      alarm.alarmId,
      alarm.triggerAtMillis,
      alarm.title,
      alarm.body,
      alarm.payload,
      alarm.soundName,
      alarm.dismissLabel,
    )
  }

  internal fun rollbackScheduledAlarm(
    context: Context,
    alarmId: Int,
    previous: AlarmPersistence.StoredAlarm?,
  ): Boolean = if (previous == null) {
    NativeAlarmManager.cancelAlarm(context, alarmId)
  } else {
    schedule(context, previous)
  }

  internal fun schedule(context: Context, alarm: AlarmPersistence.StoredAlarm): Boolean =
    NativeAlarmManager.scheduleAlarm(
      context,
      alarm.alarmId,
      alarm.triggerAtMillis,
      alarm.title,
      alarm.body,
      alarm.payload,
      alarm.soundName,
      alarm.dismissLabel,
    )

  private fun runDebugMutationHook() {
    // Cleared before the call, so it stays cleared even if the hook throws.
    val hook = debugAfterAlarmManagerMutation ?: return
    debugAfterAlarmManagerMutation = null
    hook()
  }

  private fun writeJournal(
    context: Context,
    operation: String,
    alarm: AlarmPersistence.StoredAlarm,
  ): Boolean {
    // Shape is {"operation", "alarm"}, the keys PendingMutation.fromJson reads back.
    val encoded =
      JSONObject()
        .apply {
          put("operation", operation)
          put("alarm", alarm.toJson())
        }
        .toString()
    return context
      .getSharedPreferences(JOURNAL_PREFS, Context.MODE_PRIVATE)
      .edit()
      .putString(JOURNAL_KEY, encoded)
      .commit()
  }

  private fun clearJournal(context: Context): Boolean =
    try {
      val prefs = context.getSharedPreferences(JOURNAL_PREFS, Context.MODE_PRIVATE)
      val pending = prefs.all[JOURNAL_KEY]?.toString()
      // No entry counts as cleared.
      if (pending == null) {
        true
      } else {
        // Put the entry back if removing it fails, so recovery can still see it.
        val committed =
          try {
            prefs.edit().remove(JOURNAL_KEY).commit()
          } catch (error: Throwable) {
            // Restores the entry and rethrows; the outer catch records it and returns false.
            prefs.edit().putString(JOURNAL_KEY, pending).commit()
            throw error
          }
        if (!committed) prefs.edit().putString(JOURNAL_KEY, pending).commit()
        committed
      }
    } catch (error: Exception) {
      AlarmTelemetry.recordException(error)
      false
    }

  fun <T> withLock(block: () -> T): T = synchronized(lock) { block() }

  data class PendingMutation(
    val operation: String,
    val alarm: AlarmPersistence.StoredAlarm,
  ) {
    companion object {
      /**
       * Any missing key, including dismissLabel, throws JSONException, which recovery treats as a
       * corrupt entry.
       */
      fun fromJson(json: JSONObject): PendingMutation {
        val alarmJson = json.getJSONObject("alarm")
        return PendingMutation(
          operation = json.getString("operation"),
          alarm =
            AlarmPersistence.StoredAlarm(
              alarmId = alarmJson.getInt("alarmId"),
              triggerAtMillis = alarmJson.getLong("triggerAtMillis"),
              title = alarmJson.getString("title"),
              body = alarmJson.getString("body"),
              payload = alarmJson.getString("payload"),
              soundName = alarmJson.getString("soundName"),
              dismissLabel = alarmJson.getString("dismissLabel"),
            ),
        )
      }
    }
  }

  private fun AlarmPersistence.StoredAlarm.toJson(): JSONObject =
    JSONObject()
      .apply {
        put("alarmId", alarmId)
        put("triggerAtMillis", triggerAtMillis)
        put("title", title)
        put("body", body)
        put("payload", payload)
        put("soundName", soundName)
        put("dismissLabel", dismissLabel)
      }
}
