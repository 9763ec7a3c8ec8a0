package com.lansavik.operonda

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Native notification helper for showing shift alarm notifications.
 *
 * All shift alarm types (Start, End, Break Start, Break End) use a
 * dedicated notification channel with MAX importance,
 * bypass-DND capability, and a dismissible action.
 */
object NativeNotificationHelper {

    private const val TAG = "NativeNotificationHelper"

    // Notification channel configuration
    const val CHANNEL_ID = "native_shift_alarm_channel"
    const val CHANNEL_NAME = "Shift Alarms"
    const val CHANNEL_DESCRIPTION = "Critical alarms for shift start, end and breaks"
    const val EMERGENCY_CHANNEL_ID = "native_emergency_alarm_channel"
    const val EMERGENCY_CHANNEL_NAME = "Emergency alerts"
    const val EMERGENCY_CHANNEL_DESCRIPTION = "Critical emergency and safety-check alerts"

    /**
     * Resource lookups return 0 when a name is absent, so this tries the app's notification
     * drawable, then the launcher mipmap, then a platform icon.
     */
    private fun getNotificationIcon(context: Context): Int {
        var iconId = context.resources.getIdentifier(
            "ic_notification",
            "drawable",
            context.packageName
        )

        if (iconId == 0) {
            iconId = context.resources.getIdentifier(
                "ic_launcher",
                "mipmap",
                context.packageName
            )
        }

        if (iconId == 0) {
            // A notification without a valid small icon is rejected when posted, so a platform
            // drawable is the last fallback.
            iconId = android.R.drawable.ic_dialog_alert
        }

        return iconId
    }

    // Intent actions and extras
    const val ACTION_SHOW_ALARM = "com.lansavik.operonda.ACTION_SHOW_ALARM"
    const val EXTRA_NOTIFICATION_ID = "notification_id"
    const val EXTRA_TITLE = "notification_title"
    const val EXTRA_BODY = "notification_body"
    const val EXTRA_PAYLOAD = "alarm_payload"

    /**
     * Create the notification channel for shift alarms.
     */
    fun createNotificationChannel(context: Context) {
        // Channels exist only on API 26 and up. On older versions the builder's priority, defaults
        // and vibrate settings apply instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // Once a channel ID exists on a device, re-creating it updates only name and description.
        // Importance, sound, vibration and DND settings stay as first created unless the channel
        // ID changes.
        val channel = android.app.NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            android.app.NotificationManager.IMPORTANCE_MAX
        ).apply {
            description = CHANNEL_DESCRIPTION
            // The channel itself is silent, so any audible alarm output has to be played outside
            // the notification.
            setSound(null, null)
            enableVibration(true)
            // The pattern is 0 ms delay, 500 ms on, 200 ms off, 500 ms on. The builder repeats it
            // for devices before API 26.
            vibrationPattern = longArrayOf(0, 500, 200, 500)
            setBypassDnd(true)
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as android.app.NotificationManager
        notificationManager.createNotificationChannel(channel)
        android.util.Log.d(TAG, "Notification channel created: $CHANNEL_ID")
    }

    /**
     * Show a shift alarm notification with a stop action.
     *
     * @param context Application context
     * @param notificationId Unique notification ID
     * @param title Notification title
     * @param body Notification body text
     * @param payload Full alarm payload JSON for Flutter callback
     * @param dismissLabel Localized label for the stop button on the notification.
     */
    fun showAlarmNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        payload: String,
        dismissLabel: String = "Stop"
    ) {
        // Failures are logged and swallowed, so callers never see an exception from posting a
        // shift alarm.
        try {
            val notification = buildAlarmNotification(
                context = context,
                notificationId = notificationId,
                title = title,
                body = body,
                payload = payload,
                dismissLabel = dismissLabel
            )

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId, notification)

            android.util.Log.d(
                TAG,
                "Alarm notification shown: ID=$notificationId, title=$title"
            )
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to show notification: ${e.message}", e)
        }
    }

    fun showEmergencyNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        payload: String,
        dismissLabel: String = "Stop"
    ) {
        // Unlike showAlarmNotification, exceptions from building or posting reach the caller.
        val notification = buildEmergencyNotification(
            context = context,
            notificationId = notificationId,
            title = title,
            body = body,
            payload = payload,
            dismissLabel = dismissLabel
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }

    fun buildEmergencyNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        payload: String,
        dismissLabel: String = "Stop"
    ): android.app.Notification {
        // On API 26 and up, a notification posted to a channel that does not exist is not shown,
        // so the channel is ensured before every build.
        createEmergencyNotificationChannel(context)
        val mainIntent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_SHOW_ALARM
            // NEW_TASK allows starting from a non-Activity context such as a receiver. CLEAR_TOP
            // drops activities stacked above an existing MainActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_BODY, body)
            putExtra(EXTRA_PAYLOAD, payload)
        }
        // Request codes use per-builder offsets, so main intents with the same action do not
        // replace each other's extras. For example, ID 7 gives 4007 here and 1007 for a shift
        // alarm. The offsets stay disjoint only while IDs are below 1000.
        val mainPendingIntent = PendingIntent.getActivity(
            context,
            notificationId + EmergencyAlarmTypes.CONTENT_INTENT_REQUEST_CODE_OFFSET,
            mainIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Full-screen warnings stay ongoing and need the dismiss action. Other emergency
        // notifications clear when tapped.
        val fullScreen = EmergencyAlarmTypes.isFullScreenWarning(payload)
        val builder = NotificationCompat.Builder(context, EMERGENCY_CHANNEL_ID)
            .setSmallIcon(getNotificationIcon(context))
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(!fullScreen)
            .setOngoing(fullScreen)
            .setContentIntent(mainPendingIntent)
        if (fullScreen) {
            val dismissIntent = Intent(context, AlarmDismissReceiver::class.java).apply {
                action = "com.lansavik.operonda.ACTION_DISMISS_ALARM"
                putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            }
            val dismissPendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId + EmergencyAlarmTypes.DISMISS_INTENT_REQUEST_CODE_OFFSET,
                dismissIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                dismissLabel,
                dismissPendingIntent
            )
        }
        return builder.build()
    }

    /**
     * Build an alarm notification without presenting it.
     */
    fun buildAlarmNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        payload: String,
        dismissLabel: String = "Stop"
    ): android.app.Notification {
        // Creating an existing channel is harmless, so every build calls this.
        createNotificationChannel(context)

        // Create intent to launch MainActivity with alarm data
        val mainIntent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_SHOW_ALARM
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_BODY, body)
            putExtra(EXTRA_PAYLOAD, payload)
        }

        // For example, ID 7 gives request code 1007 here and 2007 for the dismiss broadcast.
        val mainPendingIntent = PendingIntent.getActivity(
            context,
            notificationId + 1000, // Unique request code
            mainIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Create dismiss intent
        val dismissIntent = Intent(context, AlarmDismissReceiver::class.java).apply {
            action = "com.lansavik.operonda.ACTION_DISMISS_ALARM"
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

        // The notification is ongoing and not auto-cancelled, so this action or cancelNotification
        // is what removes it.
        val dismissPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId + 2000, // Unique request code
            dismissIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Build the notification
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(getNotificationIcon(context))
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(mainPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                dismissLabel,
                dismissPendingIntent
            )
            .setVibrate(longArrayOf(0, 500, 200, 500))
            .build()
    }

    /**
     * Build a simple informational notification (not alarm).
     */
    fun buildSimpleNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        payload: String = "{}"
    ): android.app.Notification {
        createNotificationChannel(context)

        val mainIntent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_SHOW_ALARM
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_BODY, body)
            putExtra(EXTRA_PAYLOAD, payload)
        }

        // Offset 3000 keeps this main intent apart from the alarm (1000) and emergency (4000) main
        // intents for the same ID.
        val mainPendingIntent = PendingIntent.getActivity(
            context,
            notificationId + 3000,
            mainIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // No priority is set, so on API 26 and up importance comes from the channel.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(getNotificationIcon(context))
            .setContentTitle(title)
            .setContentText(body)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(mainPendingIntent)
            .build()
    }

    /**
     * Cancel a specific notification by ID.
     */
    fun cancelNotification(context: Context, notificationId: Int) {
        // Cancelling an ID that is not showing does nothing.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
        android.util.Log.d(TAG, "Notification cancelled: ID=$notificationId")
    }

    /**
     * This channel does not call setSound, so it keeps the channel's default sound, unlike the
     * shift channel.
     */
    fun createEmergencyNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(
            EMERGENCY_CHANNEL_ID,
            EMERGENCY_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MAX
        ).apply {
            description = EMERGENCY_CHANNEL_DESCRIPTION
            enableVibration(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
