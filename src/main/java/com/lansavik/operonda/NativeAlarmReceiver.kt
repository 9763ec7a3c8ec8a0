/*
 * Handles the alarm-triggered broadcast and decides whether the alarm rings, shows a quiet
 * notification, or is skipped. It first checks the id, then sends emergency alarms down their own
 * path. Other alarms go through a chain of skip checks: action or fire-time suppression, an
 * exhausted shift_start snooze, and an exception on the scheduled day. A surviving alarm is either
 * a reminder, which gets only a notification, or a full alarm. A full alarm holds a wake lock,
 * posts a notification, launches MainActivity and starts a looping sound whose completion callback
 * releases that lock. Every path that gets past the id check removes the persisted alarm, and the
 * async broadcast result is finished in a finally block.
 */
package com.lansavik.operonda

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.lansavik.operonda.scheduling.ExceptionPersistence
import com.lansavik.operonda.scheduling.ShiftAlarmMutationCoordinator

import java.util.Calendar

import org.json.JSONObject

class NativeAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_ALARM_TRIGGERED = "com.lansavik.operonda.ALARM_TRIGGERED"
        const val EXTRA_ALARM_ID = "alarm_id"
        const val EXTRA_SOUND_NAME = "sound_name"
        const val EXTRA_TITLE = "alarm_title"
        const val EXTRA_BODY = "alarm_body"
        const val EXTRA_PAYLOAD = "alarm_payload"
        const val EXTRA_DISMISS_LABEL = "alarm_dismiss_label"
        const val EXTRA_TRIGGER_AT_MILLIS = "alarm_trigger_at_millis"

        /**
         * Shared by all receiver calls, so only one wake lock is tracked at a time. It is released
         * by the sound completion callback, by its own timeout, or when the next alarm replaces
         * it.
         */
        private var wakeLock: PowerManager.WakeLock? = null
        private const val TAG = "NativeAlarmReceiver"
        private const val ANALYTICS_EVENT_ALARM_SKIPPED = "alarm_skipped"
        private const val ANALYTICS_PARAM_SKIP_REASON = "skip_reason"
        private const val ANALYTICS_PARAM_ALARM_TYPE = "alarm_type"
        private const val ANALYTICS_PARAM_OCCURRENCE_KEY = "occurrence_key"

        /**
         * Releases only when isHeld is true, so a timed lock that has already expired is not
         * released again. The field is cleared even if release throws.
         */
        fun releaseWakeLock() {
            try {
                if (wakeLock?.isHeld == true) {
                    wakeLock?.release()
                    Log.d(TAG, "WakeLock released")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error releasing WakeLock: ${e.message}", e)
            }
            wakeLock = null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext
        AlarmTelemetry.log("NativeAlarmReceiver.onReceive called, action: ${intent.action}")
        Log.d(TAG, "Alarm received! Action: ${intent.action}")

        // Returns before goAsync, so other actions leave no pending result that would need
        // finishing.
        if (intent.action != ACTION_ALARM_TRIGGERED) return

        // Keeps the broadcast alive after onReceive returns. Every return inside the try still
        // reaches finish() in the finally.
        val pendingResult = goAsync()

        try {
            // A missing id defaults to -1 and is rejected below. A missing trigger time defaults
            // to 0, which makes the day check use the current time.
            val alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1)
            val soundName = intent.getStringExtra(EXTRA_SOUND_NAME) ?: "alarm"
            val title = intent.getStringExtra(EXTRA_TITLE) ?: "Alarm"
            val body = intent.getStringExtra(EXTRA_BODY) ?: ""
            val payload = intent.getStringExtra(EXTRA_PAYLOAD) ?: "{}"
            val dismissLabel = intent.getStringExtra(EXTRA_DISMISS_LABEL) ?: "Stop"
            val triggerAtMillis = intent.getLongExtra(EXTRA_TRIGGER_AT_MILLIS, 0L)

            AlarmTelemetry.log("[ALARM_CHECKPOINT_1] Receiver received alarm. id=$alarmId")

            // Nothing is removed from persistence here, because there is no valid id to remove.
            if (alarmId <= 0) {
                Log.w(TAG, "Invalid alarmId ($alarmId), ignoring")
                AlarmTelemetry.recordException(
                    IllegalArgumentException("NativeAlarmReceiver received invalid alarmId: $alarmId")
                )
                return
            }

            AlarmTelemetry.log("[ALARM_CHECKPOINT_2] Processing alarm. id=$alarmId")
            Log.d(
                TAG,
                "Processing alarm - ID: $alarmId, title: $title, sound: $soundName",
            )

            // Emergency alarms skip every suppression, snooze and exception check, and are removed
            // from persistence right after being handled.
            if (EmergencyAlarmTypes.isEmergency(payload)) {
                handleEmergencyAlarm(appContext, alarmId, title, body, payload, soundName, dismissLabel)
                removePersistedAlarm(appContext, alarmId)
                return
            }

            val isDebug = isDebugAlarm(payload)
            if (isDebug) {
                Log.d(TAG, "Debug alarm — bypassing actioned/snooze/exception suppression checks")
            }

            val alarmType = ShiftAlarmTypes.typeOf(payload)
            val occurrenceKey = ShiftAlarmTypes.occurrenceKeyOf(payload)
            val planIdentity = AlarmActionTracker.planIdentityFromPayload(payload)
            // Suppression is only consulted for non-debug alarms whose payload yields both a type
            // and an occurrence key. fireTimeSkipReason runs only when suppressionReason returns
            // null, so the first non-null reason wins.
            val suppressionReason = if (!isDebug && alarmType != null && occurrenceKey != null) {
                AlarmActionTracker.suppressionReason(
                    appContext,
                    alarmType,
                    occurrenceKey,
                    planIdentity,
                ) ?: AlarmActionTracker.fireTimeSkipReason(
                    appContext,
                    alarmType,
                    occurrenceKey,
                    planIdentity,
                )
            } else {
                null
            }

            // skipAlarm also removes the persisted alarm, so a skipped alarm will not be found
            // again.
            if (suppressionReason != null) {
                skipAlarm(appContext, suppressionReason, alarmType, occurrenceKey, alarmId)
                return
            }

            if (!isDebug && alarmType != null) {
                AlarmTelemetry.log(
                    "[ALARM_CHECKPOINT_2B] No action flag found. type=$alarmType, ID: $alarmId, occurrenceKey=$occurrenceKey",
                )
            }

            // For a downstream alarm in a non-debug occurrence, this skips it when shift_start was
            // never actioned and its snooze budget is exhausted.
            if (
                !isDebug &&
                occurrenceKey != null &&
                shouldSuppressDownstreamAlarm(appContext, alarmId, alarmType, occurrenceKey, planIdentity)
            ) {
                skipAlarm(appContext, "shift_start snooze exhausted, downstream suppressed", alarmType, occurrenceKey, alarmId)
                return
            }

            // The day is taken from the scheduled trigger time when one was supplied. An alarm set
            // for 23:59 but delivered after midnight is therefore checked against the earlier day.
            val scheduledDay = Calendar.getInstance()
            if (triggerAtMillis > 0L) {
                scheduledDay.timeInMillis = triggerAtMillis
            }

            if (!isDebug) {
                // Runs after the suppression checks and records two analytics events: the generic
                // skip and the cached-exception event.
                if (ExceptionPersistence.hasExceptionOnDate(appContext, scheduledDay)) {
                    skipAlarm(appContext, "exception active on scheduled day", alarmType, occurrenceKey, alarmId)
                    logAlarmSkippedByCachedException(appContext, alarmType)
                    return
                }
            }

            // Reminders take no wake lock, play no sound and launch no activity. A payload that
            // fails to parse counts as a non-reminder and rings as a full alarm.
            if (isReminderAlarm(payload)) {
                AlarmTelemetry.log("Reminder alarm - showing simple notification, ID: $alarmId")
                Log.d(TAG, "Reminder alarm - notification without sound/fullscreen")
                showSimpleNotification(appContext, alarmId, title, body, payload)
                removePersistedAlarm(appContext, alarmId)
                return
            }

            val powerManager =
                appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Releases any lock from an earlier alarm first, so the earlier handle is not left
            // held when the field is overwritten.
            releaseWakeLock()
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "operonda:AlarmReceiverWakeLock",
            )
            // 120000 ms is two minutes, which bounds how long the lock is held if the sound
            // callback never runs.
            wakeLock?.acquire(120000L)

            NativeNotificationHelper.showAlarmNotification(
                appContext,
                alarmId,
                title,
                body,
                payload,
                dismissLabel,
            )
            AlarmTelemetry.log("[ALARM_CHECKPOINT_3] Alarm notification shown. id=$alarmId")
            Log.d(TAG, "Alarm notification shown ID=$alarmId")

            // NEW_TASK is required to start an activity from a non-activity context. SINGLE_TOP
            // with CLEAR_TOP reuses an existing MainActivity at the top instead of stacking a new
            // one.
            val activityIntent = Intent(appContext, MainActivity::class.java).apply {
                action = "com.lansavik.operonda.ACTION_SHOW_ALARM"
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                )
                putExtra("notification_id", alarmId)
                putExtra("notification_title", title)
                putExtra("notification_body", body)
                putExtra(EXTRA_PAYLOAD, payload)
            }

            // A failed launch is recorded but does not stop processing: the notification stays and
            // the sound still plays.
            try {
                appContext.startActivity(activityIntent)
                AlarmTelemetry.log("[ALARM_CHECKPOINT_4] startActivity success. id=$alarmId")
                Log.d(TAG, "MainActivity launched from receiver")
            } catch (launchException: Exception) {
                Log.e(
                    TAG,
                    "startActivity failed: ${launchException.javaClass.simpleName}: ${launchException.message}",
                    launchException,
                )
                AlarmTelemetry.log("[ALARM_ERROR] startActivity failed. id=$alarmId, error=${launchException.message}")
                AlarmTelemetry.recordException(launchException)
            }

            // Only alarms whose payload yields both a type and an occurrence key are registered as
            // active shift playback.
            if (alarmType != null && occurrenceKey != null) {
                ShiftAlarmActivePlayback.registerShiftAlarm(alarmId, alarmType, occurrenceKey, planIdentity)
            }

            // The callback runs when playback is stopped or fails, a missing sound resource
            // included.
            NativeAlarmSound.playAlarmSound(appContext, soundName) {
                Log.d(TAG, "Sound completed — releasing WakeLock")
                AlarmTelemetry.log("[ALARM_CHECKPOINT_6] Sound completed, releasing WakeLock. id=$alarmId")
                releaseWakeLock()
            }

            // Runs after the sound has started. Playback lives in the NativeAlarmSound singleton
            // and continues after the broadcast finishes.
            removePersistedAlarm(appContext, alarmId)

            AlarmTelemetry.log("NativeAlarmReceiver fully processed: ID=$alarmId")
            Log.d(TAG, "Alarm fully processed: ID=$alarmId")
        } finally {
            pendingResult.finish()
        }
    }

    /**
     * Always posts the emergency notification. Only full-screen warnings go on to take the wake
     * lock, launch MainActivity and play sound. Registration and sound run only if startActivity
     * succeeds, and a failure releases the lock that was just acquired.
     */
    private fun handleEmergencyAlarm(
        context: Context,
        alarmId: Int,
        title: String,
        body: String,
        payload: String,
        soundName: String,
        dismissLabel: String,
    ) {
        NativeNotificationHelper.showEmergencyNotification(context, alarmId, title, body, payload, dismissLabel)

        if (!EmergencyAlarmTypes.isFullScreenWarning(payload)) {
            return
        }

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        releaseWakeLock()
        wakeLock =
            powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "operonda:EmergencyAlarmWakeLock",
            )
        wakeLock?.acquire(120000L)

        val emergencyIntent =
            Intent(context, MainActivity::class.java).apply {
                action = "com.lansavik.operonda.ACTION_SHOW_ALARM"
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                )
                putExtra("notification_id", alarmId)
                putExtra("notification_title", title)
                putExtra("notification_body", body)
                putExtra(EXTRA_PAYLOAD, payload)
            }

        try {
            context.startActivity(emergencyIntent)
            ShiftAlarmActivePlayback.registerEmergencyAlarm(alarmId)
            NativeAlarmSound.playAlarmSound(context, soundName) {
                Log.d(TAG, "Emergency sound completed — releasing WakeLock")
                releaseWakeLock()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to foreground emergency warning: ${e.message}", e)
            AlarmTelemetry.recordException(e)
            releaseWakeLock()
        }
    }

    /**
     * Invalid JSON and a missing key both yield false. The default "{}" payload therefore counts
     * as a normal alarm.
     */
    private fun isDebugAlarm(payload: String): Boolean {
        return try {
            JSONObject(payload).optBoolean("isDebugAlarm", false)
        } catch (e: Exception) {
            false
        }
    }

    private fun isReminderAlarm(payload: String): Boolean {
        return try {
            JSONObject(payload).optBoolean("isReminder", false)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null type is sent as "unknown" and a null key as an empty string. Analytics failures are
     * logged and never interrupt alarm handling.
     */
    private fun logAlarmSkipped(
        context: Context,
        reason: String,
        alarmType: String?,
        occurrenceKey: String?,
        alarmId: Int,
    ) {
        try {
            val bundle = Bundle().apply {
                putString(ANALYTICS_PARAM_SKIP_REASON, reason)
                putString(ANALYTICS_PARAM_ALARM_TYPE, alarmType ?: "unknown")
                putString(ANALYTICS_PARAM_OCCURRENCE_KEY, occurrenceKey ?: "")
                putInt("alarm_id", alarmId)
            }
            FirebaseAnalytics.getInstance(context)
                .logEvent(ANALYTICS_EVENT_ALARM_SKIPPED, bundle)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log alarm_skipped: ${e.message}", e)
        }
    }

    /**
     * Every skip goes through here, so telemetry, the log, analytics and persistence removal
     * happen together and in this order.
     */
    private fun skipAlarm(
        context: Context,
        reason: String,
        alarmType: String?,
        occurrenceKey: String?,
        alarmId: Int,
    ) {
        AlarmTelemetry.recordSkip(reason, alarmType, occurrenceKey, alarmId)
        Log.d(TAG, "Alarm skipped - $reason: $alarmType")
        logAlarmSkipped(context, reason, alarmType, occurrenceKey, alarmId)
        removePersistedAlarm(context, alarmId)
    }

    /**
     * Returns false for a null or non-downstream type, and false when shift_start for this
     * occurrence has been actioned. Otherwise the result comes from the snooze-exhausted tracker
     * for this alarm id. For example, a downstream alarm whose shift_start was never actioned and
     * whose snoozes ran out is suppressed.
     */
    private fun shouldSuppressDownstreamAlarm(
        context: Context,
        alarmId: Int,
        alarmType: String?,
        occurrenceKey: String?,
        planIdentity: String?,
    ): Boolean {
        if (alarmType == null || !ShiftAlarmTypes.isDownstream(alarmType)) {
            return false
        }
        if (occurrenceKey != null && AlarmActionTracker.isActioned(context, "shift_start", occurrenceKey, planIdentity)) {
            return false
        }

        return ShiftStartSnoozeExhaustedTracker.isExhaustedFor(context, alarmId, planIdentity = planIdentity)
    }

    /**
     * Recorded in addition to the generic alarm_skipped event, with only the alarm type attached.
     */
    private fun logAlarmSkippedByCachedException(context: Context, alarmType: String?) {
        try {
            val bundle = Bundle().apply {
                putString(ANALYTICS_PARAM_ALARM_TYPE, alarmType ?: "unknown")
            }
            FirebaseAnalytics.getInstance(context)
                .logEvent("alarm_skipped_by_cached_exception", bundle)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log alarm_skipped_by_cached_exception: ${e.message}", e)
        }
    }

    /**
     * Removal runs under the coordinator lock, so it is serialised with other shift-alarm
     * mutations that use the same lock.
     */
    private fun removePersistedAlarm(context: Context, alarmId: Int) {
        ShiftAlarmMutationCoordinator.withLock {
            AlarmPersistence.removeAlarm(context, alarmId)
        }
    }

    /**
     * The notification id is alarmId, so a later notify with the same id replaces this one. Build
     * and notify failures are only logged.
     */
    private fun showSimpleNotification(
        context: Context,
        alarmId: Int,
        title: String,
        body: String,
        payload: String,
    ) {
        try {
            val notification: Notification = NativeNotificationHelper.buildSimpleNotification(
                context,
                alarmId,
                title,
                body,
                payload,
            )
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(alarmId, notification)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show simple notification: ${e.message}", e)
        }
    }
}
