/*
 * Handles the dismiss broadcast by stopping the alarm sound, requesting release of the alarm wake
 * lock and cancelling the notification whose id the intent carries. Steps run in that order inside
 * one try block, so any exception skips the remaining steps and is logged and recorded to
 * telemetry instead of escaping onReceive.
 */
package com.lansavik.operonda

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * AlarmDismissReceiver handles dismissal/stop alarm actions.
 * Stops the alarm sound and cancels the notification.
 */
class AlarmDismissReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "AlarmDismissReceiver"
        const val ACTION_DISMISS_ALARM = "com.lansavik.operonda.ACTION_DISMISS_ALARM"
        /**
         * Int extra naming the notification to cancel; when it is absent, getIntExtra returns the
         * -1 default and nothing is cancelled.
         */
        const val EXTRA_NOTIFICATION_ID = "notification_id"
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        try {
            AlarmTelemetry.log("AlarmDismissReceiver: stop requested. action=${intent.action}")
            Log.d(TAG, "Alarm dismiss received! Action: ${intent.action}")
            
            // Only ACTION_DISMISS_ALARM is handled; any other action does nothing.
            when (intent.action) {
                ACTION_DISMISS_ALARM -> {
                    // Stop alarm sound, retrying once before reporting the failure.
                    val stopped = NativeAlarmSound.stopAlarmSound()
                    if (!stopped) {
                        AlarmTelemetry.log("AlarmDismissReceiver: MediaPlayer stop returned false — retrying")
                        // Second stop attempt; an exception is recorded only when this retry also
                        // returns false.
                        if (!NativeAlarmSound.stopAlarmSound()) {
                            AlarmTelemetry.recordException(
                                IllegalStateException("AlarmDismissReceiver: MediaPlayer stop failed after retry")
                            )
                        }
                    }
                    AlarmTelemetry.log("AlarmDismissReceiver: Alarm sound stop finished stopped=$stopped")
                    Log.d(TAG, "Alarm sound stop finished: stopped=$stopped")

                    // Runs whether or not either stop attempt succeeded.
                    NativeAlarmReceiver.releaseWakeLock()
                    Log.d(TAG, "WakeLock release requested")
                    
                    // Cancel notification if ID is provided
                    val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
                    if (notificationId != -1) {
                        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(notificationId)
                        AlarmTelemetry.log("AlarmDismissReceiver: Notification cancelled id=$notificationId")
                        Log.d(TAG, "Notification cancelled: ID=$notificationId")
                    }
                }
            }
        } catch (e: Exception) {
            // Catches failures from any step, so a thrown stop or cancel call is recorded rather
            // than propagated.
            Log.e(TAG, "Alarm dismiss failed: ${e.message}", e)
            AlarmTelemetry.log("AlarmDismissReceiver FAILED: ${e.message}")
            AlarmTelemetry.recordException(e)
        }
    }
}
