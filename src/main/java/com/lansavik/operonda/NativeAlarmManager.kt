package com.lansavik.operonda

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Native alarm manager using Android's AlarmManager.
 */
object NativeAlarmManager {

    private const val TAG = "NativeAlarmManager"

    /**
     * One-shot: reset before throwing, so only the next cancelAlarm call fails, returning false
     * and recording telemetry.
     */
    @Volatile
    internal var debugFailNextCancellation = false

    /**
     * Schedules a native Android alarm.
     *
     * @param context Application context
     * @param notificationId Unique ID for this alarm
     * @param triggerAtMillis Timestamp when alarm should fire (epoch millis)
     * @param title Notification title
     * @param body Notification body
     * @param payload JSON payload for the alarm
     * @param soundName Name of the alarm sound (default: "alarm")
     * @param dismissLabel Label for the dismiss button
     * @return true if scheduled successfully
     */
    fun scheduleAlarm(
        context: Context,
        notificationId: Int,
        triggerAtMillis: Long,
        title: String = "Alarm",
        body: String = "",
        payload: String = "{}",
        soundName: String = "alarm",
        dismissLabel: String = "Stop"
    ): Boolean {
        return try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Check permission on Android 12+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // setAlarmClock needs exact-alarm permission on API 31+; without this check it
                // would throw instead.
                if (!alarmManager.canScheduleExactAlarms()) {
                    Log.e(TAG, "Cannot schedule exact alarms - permission not granted")
                    return false
                }
            }

            // Create intent for the alarm receiver
            val intent = Intent(context, NativeAlarmReceiver::class.java).apply {
                action = "com.lansavik.operonda.ALARM_TRIGGERED"
                // All alarm data travels in this intent
                putExtra("alarm_id", notificationId)
                putExtra("sound_name", soundName)
                putExtra("alarm_title", title)
                putExtra("alarm_body", body)
                putExtra("alarm_payload", payload)
                putExtra("alarm_dismiss_label", dismissLabel)
                putExtra("alarm_trigger_at_millis", triggerAtMillis)
            }

            // Create PendingIntent with FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Intent to open the app when the alarm clock icon is tapped in the status bar
            val showIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is required when context is not an activity; CLEAR_TOP reuses an
                // existing MainActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val showPendingIntent = PendingIntent.getActivity(
                context,
                notificationId + 5000,
                showIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule the alarm using setAlarmClock
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(triggerAtMillis, showPendingIntent),
                pendingIntent
            )

            // Negative when triggerAtMillis is already past; such an alarm fires at once.
            val delayMs = triggerAtMillis - System.currentTimeMillis()
            Log.d(TAG, "Alarm scheduled: ID=$notificationId, fires in ${delayMs}ms, title='$title'")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to schedule alarm: ${e.message}", e)
            false
        }
    }

    /**
     * Cancels a scheduled native alarm.
     *
     * @param context Application context
     * @param notificationId ID of the alarm to cancel
     * @return true if cancelled successfully
     */
    fun cancelAlarm(context: Context, notificationId: Int): Boolean {
        return try {
            if (debugFailNextCancellation) {
                debugFailNextCancellation = false
                throw IllegalStateException("Simulated alarm cancellation failure")
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // PendingIntent matching ignores extras, so action, component and request code alone
            // find the scheduled alarm.
            val intent = Intent(context, NativeAlarmReceiver::class.java).apply {
                action = "com.lansavik.operonda.ALARM_TRIGGERED"
            }

            // FLAG_NO_CREATE returns null instead of creating one when nothing is scheduled for
            // this id.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )

            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                // Also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup returns
                // null.
                pendingIntent.cancel()
            }

            // Also cancel any visible notification
            NativeNotificationHelper.cancelNotification(context, notificationId)

            Log.d(TAG, "Alarm cancelled: ID=$notificationId")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cancel alarm: ${e.message}", e)
            AlarmTelemetry.recordException(e)
            false
        }
    }
}
