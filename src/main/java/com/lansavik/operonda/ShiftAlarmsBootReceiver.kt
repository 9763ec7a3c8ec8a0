/*
 * onReceive accepts only boot-like actions. It keeps the broadcast open with goAsync and a partial
 * wake lock, then runs rescheduleAlarms on a new thread whose finally block releases the lock and
 * finishes the broadcast. rescheduleAlarms runs inside ShiftAlarmMutationCoordinator.withLock. It
 * checks the exact-alarm permission, reconciles the shift plan, then loads stored alarms and
 * narrows them when reconciliation failed. It drops past and already-handled entries, reschedules
 * the rest through NativeAlarmManager, and rewrites storage only when something was dropped.
 */
package com.lansavik.operonda

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.util.Log

import com.lansavik.operonda.scheduling.ShiftAlarmCalculator
import com.lansavik.operonda.scheduling.ShiftAlarmMutationCoordinator
import com.lansavik.operonda.scheduling.ShiftAlarmPlanSync
import com.lansavik.operonda.scheduling.ShiftConfigPersistence

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Restores managed scheduling after boot or package replacement.
 *
 * The shift plan is reconciled by [ShiftAlarmPlanSync]; stored alarms are rescheduled from
 * [AlarmPersistence], skipping past ones and ones whose occurrence is already handled.
 */
class ShiftAlarmsBootReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "ShiftAlarmsBootReceiver"

        /**
         * Besides the two platform constants, two quick-boot power-on action strings are accepted;
         * every other action returns before goAsync is called.
         */
        private val BOOT_ACTIONS = listOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON"
        )
    }

    /**
     * An alarm whose payload lacks a type or an occurrenceKey is never treated as handled, so it
     * is always rescheduled. Otherwise it counts as handled when AlarmActionTracker returns any
     * non-null suppression reason for that type, key and plan identity.
     */
    private fun isAlreadyHandled(context: Context, alarm: AlarmPersistence.StoredAlarm): Boolean {
        val type = ShiftAlarmTypes.typeOf(alarm.payload) ?: return false
        val occurrenceKey = ShiftAlarmTypes.occurrenceKeyOf(alarm.payload) ?: return false
        return AlarmActionTracker.suppressionReason(
            context = context,
            alarmType = type,
            occurrenceKey = occurrenceKey,
            planIdentity = AlarmActionTracker.planIdentityFromPayload(alarm.payload)
        ) != null
    }

    /**
     * True only for a session id that is not a plan id and whose payload orgId, userId and
     * configId all equal the persisted config. A missing config, unparseable payload or any thrown
     * exception gives false.
     */
    private fun isCurrentGenerationSnooze(context: Context, alarm: AlarmPersistence.StoredAlarm): Boolean {
        if (ShiftAlarmCalculator.isShiftPlanAlarmId(alarm.alarmId)) return false
        if (!ShiftAlarmCalculator.isShiftSessionAlarmId(alarm.alarmId)) return false
        return try {
            val config = ShiftConfigPersistence.load(context) ?: return false
            val payload = JSONObject(alarm.payload)
            payload.optString("orgId") == config.orgId &&
                payload.optString("userId") == config.userId &&
                payload.optString("configId") == config.configId
        } catch (_: Exception) {
            false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d(TAG, "Received action: $action")

        if (action !in BOOT_ACTIONS) {
            Log.d(TAG, "Ignoring non-boot action: $action")
            return
        }

        // goAsync() lets the receiver return immediately to the system while rescheduling runs
        // on a background thread.
        val pendingResult = goAsync()
        Log.d(TAG, "Boot detected - starting alarm rescheduling")
        AlarmTelemetry.log("🔄 [BootReceiver] Boot detected: $action")

        // The application context is passed on because the background thread outlives this
        // onReceive call.
        val appContext = context.applicationContext
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "worklion:BootAlarmReschedule"
        )
        // Bounded hold so a hung reschedule can never keep the CPU awake indefinitely.
        wakeLock.acquire(60_000L)

        // The finally block runs whether or not rescheduling throws, so the wake lock is released
        // and the pending broadcast is always finished.
        Thread {
            try {
                rescheduleAlarms(appContext)
            } finally {
                // The isHeld check avoids releasing a lock that the 60-second timeout has already
                // dropped.
                if (wakeLock.isHeld) wakeLock.release()
                pendingResult.finish()
            }
        }.start()
    }

    /**
     * Every step sits inside one try, so an exception is logged and recorded, and nothing after
     * the failing step runs, including the storage rewrite.
     */
    internal fun rescheduleAlarms(context: Context) {
        ShiftAlarmMutationCoordinator.withLock {
            try {
                val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                Log.d(TAG, "[$timestamp] Starting rescheduleAlarms")

                // Check for exact alarm permission before attempting to reschedule
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12 and later, a missing exact-alarm permission returns before
                    // anything is read, cancelled or saved, so storage is left untouched.
                    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    if (!alarmManager.canScheduleExactAlarms()) {
                        Log.e(TAG, "Cannot reschedule - exact alarm permission not granted")
                        AlarmTelemetry.log("🔄 [BootReceiver] Skipped - no exact alarm permission")
                        return@withLock
                    }
                }

                // 1) Reconcile the shift plan from the persisted config.
                val planRestored = try {
                    ShiftAlarmPlanSync.sync(context)
                } catch (e: Exception) {
                    Log.e(TAG, "Shift plan reconciliation threw", e)
                    AlarmTelemetry.recordException(e)
                    false
                }
                if (!planRestored) {
                    Log.e(TAG, "Native plan reconciliation failed before boot restore")
                    AlarmTelemetry.log("🔄 [BootReceiver] Shift restore skipped - plan reconciliation failed")
                }

                // 2) Restore stored alarms from the snapshot, skipping ones that are already
                //    handled or in the past.
                val storedAlarms = AlarmPersistence.loadAlarms(context)
                // When the plan was not restored, ids that are not session ids are kept and plan
                // ids are set aside. Session snoozes from the current config generation are kept.
                // Any other session alarm is cancelled in the system and excluded.
                val managedStoredAlarms = if (planRestored) {
                    storedAlarms
                } else {
                    storedAlarms.filter { stored ->
                        if (!ShiftAlarmCalculator.isShiftSessionAlarmId(stored.alarmId)) {
                            true
                        } else if (ShiftAlarmCalculator.isShiftPlanAlarmId(stored.alarmId)) {
                            false
                        } else if (isCurrentGenerationSnooze(context, stored)) {
                            true
                        } else {
                            NativeAlarmManager.cancelAlarm(context, stored.alarmId)
                            false
                        }
                    }
                }
                Log.d(TAG, "Found ${storedAlarms.size} stored alarms in persistence")
                AlarmTelemetry.log("🔄 [BootReceiver] Found ${storedAlarms.size} stored alarms")
                // This checks the unfiltered list, so a non-empty snapshot continues even when the
                // filter left no managed alarms.
                if (storedAlarms.isEmpty()) {
                    AlarmTelemetry.log("🔄 [BootReceiver] No stored alarms to reschedule")
                    return@withLock
                }

                val now = System.currentTimeMillis()
                // An alarm whose trigger time equals now counts as past. For example, with 10
                // managed alarms, 3 past and 2 already handled, 5 are scheduled and the counts are
                // 3 and 2.
                val futureAlarms = managedStoredAlarms.filter { it.triggerAtMillis > now }
                val pastAlarmsCount = managedStoredAlarms.size - futureAlarms.size
                // The handled check runs only on future alarms, so a past alarm is counted as
                // past, never as handled.
                val alarmsToReschedule = futureAlarms.filter { !isAlreadyHandled(context, it) }
                val skippedCount = futureAlarms.size - alarmsToReschedule.size
                Log.d(
                    TAG,
                    "Will reschedule ${alarmsToReschedule.size} future alarms (skipping $pastAlarmsCount past, $skippedCount already actioned)"
                )

                var successCount = 0
                // A failed schedule only lowers successCount; the alarm stays in
                // alarmsToReschedule and is written back by the cleanup below.
                alarmsToReschedule.forEach { alarm ->
                    val triggerDate = Date(alarm.triggerAtMillis)
                    val triggerTime = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(triggerDate)
                    Log.d(TAG, "Scheduling alarm ID=${alarm.alarmId}, time=$triggerTime, title=${alarm.title}")
                    val success = NativeAlarmManager.scheduleAlarm(
                        context = context,
                        notificationId = alarm.alarmId,
                        triggerAtMillis = alarm.triggerAtMillis,
                        title = alarm.title,
                        body = alarm.body,
                        payload = alarm.payload,
                        soundName = alarm.soundName,
                        dismissLabel = alarm.dismissLabel
                    )
                    if (success) {
                        successCount++
                        Log.d(TAG, "✓ Alarm ${alarm.alarmId} scheduled successfully")
                    } else {
                        Log.e(TAG, "✗ Failed to schedule alarm ${alarm.alarmId}")
                    }
                }
                Log.d(TAG, "Successfully rescheduled $successCount/${alarmsToReschedule.size} alarms")
                AlarmTelemetry.log("🔄 [BootReceiver] Rescheduled $successCount/${alarmsToReschedule.size} alarms (skipped $pastAlarmsCount past, $skippedCount already actioned)")

                // Past/completed managed alarms no longer have a future trigger and should not
                // survive across boots.
                if (pastAlarmsCount > 0 || skippedCount > 0) {
                    // When the plan was not restored, stored alarms left out of the managed set
                    // are written back unchanged rather than dropped.
                    val deferredAlarms = if (planRestored) {
                        emptyList()
                    } else {
                        storedAlarms.filterNot { it in managedStoredAlarms }
                    }
                    // Storage is replaced with the attempted alarms plus any deferred ones, so
                    // past and handled entries are removed. A failed save leaves the old snapshot
                    // in place.
                    val rewritten = alarmsToReschedule + deferredAlarms
                    if (AlarmPersistence.saveAlarms(context, rewritten)) {
                        Log.d(TAG, "Cleaned up $pastAlarmsCount past and $skippedCount actioned alarms from storage")
                    } else {
                        Log.e(TAG, "Failed to persist boot cleanup of past/actioned alarms")
                    }
                }
            } catch (e: Exception) {
                // Only the exception is reported; alarms scheduled before it remain scheduled.
                Log.e(TAG, "Failed to reschedule alarms: ${e.message}", e)
                AlarmTelemetry.log("🔄 [BootReceiver] ERROR: ${e.message}")
                AlarmTelemetry.recordException(e)
            }
        }
    }
}
