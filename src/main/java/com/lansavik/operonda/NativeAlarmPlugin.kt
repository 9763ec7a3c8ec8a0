/*
 * Connects a Flutter method channel to the Android-side alarm scheduling, sound, volume,
 * notification and action-tracking helpers. register builds the channel on the engine's binary
 * messenger and keeps it and an optional activity in the singleton's fields. It then installs one
 * handler that switches on the method name, reads arguments with fallbacks, delegates, and reports
 * success or an error code per call. Calls that change action or snooze state run inside
 * ShiftAlarmMutationCoordinator.withLock, and invokeFlutterMethod sends calls back to Dart only
 * after register has stored a channel.
 */
package com.lansavik.operonda

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lansavik.operonda.scheduling.BreakEndAlarmSync
import com.lansavik.operonda.scheduling.DailyAlarmWorker
import com.lansavik.operonda.scheduling.ShiftAlarmMutationCoordinator
import com.lansavik.operonda.scheduling.ShiftAlarmPlanSync

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

/**
 * Singleton holding the one live channel, so native receivers can reach Dart through
 * invokeFlutterMethod without holding the engine themselves.
 */
object NativeAlarmPlugin {

    private const val TAG = "NativeAlarmPlugin"
    /**
     * The Dart side must open a MethodChannel with this exact name, or calls on either side find
     * no handler.
     */
    const val CHANNEL = "com.lansavik.operonda/native_alarms"

    /**
     * Stays null until register runs; each later register call replaces it with a channel on the
     * new engine's messenger.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * Read only by the clearAlarmWindowFlags branch, which acts only when it holds a MainActivity.
     */
    private var activityRef: FlutterActivity? = null

    /**
     * Fire-and-forget call into Dart; there is no reply callback, so the caller never learns
     * whether Dart handled the method.
     */
    fun invokeFlutterMethod(method: String, arguments: Any?) {
        // The field is copied to a local so the posted block uses the channel seen at this moment,
        // even if register replaces the field before the block runs.
        val channel = methodChannel
        if (channel == null) {
            Log.w(TAG, "invokeFlutterMethod: channel is null, cannot send '$method'")
            return
        }
        // Channel calls must run on the platform main thread, so the call is posted to the main
        // looper even when this method is already on it.
        Handler(Looper.getMainLooper()).post {
            try {
                channel.invokeMethod(method, arguments, null)
                Log.d(TAG, "invokeFlutterMethod: '$method' sent successfully")
            } catch (e: Exception) {
                Log.e(TAG, "invokeFlutterMethod: Failed to send '$method': ${e.message}", e)
            }
        }
    }

    /**
     * Must be called before Dart invokes any method here and before invokeFlutterMethod can
     * deliver anything; activityRef defaults to null, which leaves clearAlarmWindowFlags doing
     * nothing.
     */
    fun register(
        flutterEngine: FlutterEngine,
        context: Context,
        activityRef: FlutterActivity? = null
    ) {
        val channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL
        )
        methodChannel = channel
        this.activityRef = activityRef

        // Every branch reports through result, with success in the try and error in the catch;
        // unknown method names fall through to notImplemented.
        channel.setMethodCallHandler { call, result ->
            val audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            when (call.method) {
                "scheduleNativeAlarm" -> {
                    try {
                        // A missing alarmId becomes 0 rather than an error, so Dart must always
                        // pass it to avoid scheduling under id 0.
                        val alarmId = call.argument<Int>("alarmId") ?: 0
                        // The standard codec sends a Dart int as an Int when it fits 32 bits and
                        // as a Long otherwise, so both are accepted; for example 1700000000000
                        // arrives as a Long, 5000 as an Int, and null or a double becomes 0L.
                        val triggerAtMillis = when (val rawTrigger =
                            call.argument<Any?>("triggerAtMillis")) {
                            is Long -> rawTrigger
                            is Int -> rawTrigger.toLong()
                            else -> 0L
                        }
                        val title = call.argument<String>("title") ?: "Alarm"
                        val body = call.argument<String>("body") ?: ""
                        val payload = call.argument<String>("payload") ?: "{}"
                        val soundName = call.argument<String>("soundName") ?: "alarm"
                        val dismissLabel = call.argument<String>("dismissLabel") ?: "Stop"
                        // Dart receives whatever schedulePersisted returns, so the stored record
                        // and the scheduled alarm are created through one coordinator call.
                        result.success(
                            ShiftAlarmMutationCoordinator.schedulePersisted(context,
                                AlarmPersistence.StoredAlarm(
                                    alarmId,
                                    triggerAtMillis,
                                    title,
                                    body,
                                    payload,
                                    soundName,
                                    dismissLabel
                                )
                            )
                        )
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "syncShiftAlarmPlan" -> {
                    try {
                        // The sync result value is passed back unchanged; only a thrown exception
                        // becomes ALARM_ERROR.
                        result.success(ShiftAlarmPlanSync.sync(context))
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "clearShiftAlarmPlan" -> {
                    try {
                        result.success(ShiftAlarmPlanSync.clear(context))
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "syncBreakEndAlarms" -> {
                    try {
                        // A missing occurrenceKey becomes an empty string, while planIdentity
                        // stays nullable and is passed through as is.
                        val occurrenceKey = call.argument<String>("occurrenceKey").orEmpty()
                        val planIdentity = call.argument<String>("planIdentity")
                        val syncResult = BreakEndAlarmSync.sync(context, occurrenceKey, planIdentity = planIdentity)
                        // Only the Failed result becomes an error, so Dart can retry; every other
                        // result is reported as plain true.
                        if (syncResult == BreakEndAlarmSync.Result.Failed) result.error(
                            "ALARM_ERROR",
                            "Break-end sync must retry",
                            null
                        )
                        else result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "cancelNativeAlarm" -> {
                    try {
                        // As with scheduling, a missing alarmId falls back to 0 and cancels that
                        // id.
                        val alarmId = call.argument<Int>("alarmId") ?: 0
                        result.success(
                            ShiftAlarmMutationCoordinator.cancelPersisted(
                                context,
                                alarmId
                            )
                        )
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "getScheduledAlarms" -> {
                    try {
                        // Each stored alarm becomes a map of codec-friendly values; dismissLabel
                        // is not included, so Dart cannot read it back from this list.
                        val alarms = AlarmPersistence.loadAlarms(context).map { alarm ->
                            mapOf(
                                "alarmId" to alarm.alarmId,
                                "triggerAtMillis" to alarm.triggerAtMillis,
                                "title" to alarm.title,
                                "body" to alarm.body,
                                "payload" to alarm.payload,
                                "soundName" to alarm.soundName
                            )
                        }
                        result.success(alarms)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "stopAlarmSound" -> {
                    try {
                        // The wake lock is released whether or not the sound stopped, so a failed
                        // stop does not keep the device awake.
                        val stopped = NativeAlarmSound.stopAlarmSound()
                        NativeAlarmReceiver.releaseWakeLock()
                        // A false stop is still a success reply carrying false; it only leaves a
                        // log line and a Crashlytics breadcrumb.
                        if (!stopped) {
                            Log.w(TAG, "stopAlarmSound: MediaPlayer stop returned false")
                            FirebaseCrashlytics.getInstance().log("stopAlarmSound: MediaPlayer stop returned false")
                        }
                        result.success(stopped)
                    } catch (e: Exception) {
                        Log.e(TAG, "stopAlarmSound failed: ${e.message}", e)
                        // Thrown failures are recorded as non-fatal Crashlytics exceptions, unlike
                        // the other branches, which only reply with an error.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        result.error("SOUND_ERROR", e.message, null)
                    }
                }

                "getPendingAlarmIntent" -> {
                    try {
                        // Reading also clears the stored pending alarm, so a second call does not
                        // get the same pending alarm again.
                        result.success(MainActivity.getAndClearPendingAlarm())
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "clearPendingAlarmIntent" -> {
                    try {
                        MainActivity.clearPendingAlarm()
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "clearAlarmWindowFlags" -> {
                    try {
                        (NativeAlarmPlugin.activityRef as? MainActivity)?.clearAlarmWindowFlags()
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("FLAG_ERROR", e.message, null)
                    }
                }

                "playAlarmSound" -> {
                    try {
                        val soundName = call.argument<String>("soundName") ?: "alarm"
                        // Uses the same "alarm" fallback sound name as scheduling when none is
                        // given.
                        NativeAlarmSound.playAlarmSound(context, soundName)
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("SOUND_ERROR", e.message, null)
                    }
                }

                "setAlarmVolumeToMax" -> {
                    try {
                        // Returns the helper's own result rather than a fixed true, so Dart can
                        // see what the helper reported.
                        result.success(AlarmVolumeHelper.setAlarmVolumeToAudible(context))
                    } catch (e: Exception) {
                        result.error("VOLUME_ERROR", e.message, null)
                    }
                }

                "getAlarmVolume" -> {
                    try {
                        result.success(AlarmVolumeHelper.getAlarmVolume(context))
                    } catch (e: Exception) {
                        result.error("VOLUME_ERROR", e.message, null)
                    }
                }

                "getMaxAlarmVolume" -> {
                    try {
                        result.success(AlarmVolumeHelper.getMaxAlarmVolume(context))
                    } catch (e: Exception) {
                        result.error("VOLUME_ERROR", e.message, null)
                    }
                }

                "restoreAlarmVolume" -> {
                    try {
                        // A missing volume becomes 0; flags of 0 change the alarm stream level
                        // without showing the system volume UI.
                        val volume = call.argument<Int>("volume") ?: 0
                        audioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM,
                            volume,
                            0
                        )
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("VOLUME_ERROR", e.message, null)
                    }
                }

                "scheduleNextSnooze" -> {
                    try {
                        val alarmId = call.argument<Int>("alarmId") ?: 0
                        val payload = call.argument<String>("payload") ?: "{}"
                        val title = call.argument<String>("title") ?: "Alarm"
                        val body = call.argument<String>("body") ?: ""
                        val soundName = call.argument<String>("soundName") ?: "alarm"
                        val dismissLabel = call.argument<String>("dismissLabel") ?: "Stop"
                        // The scheduler's result is nullable; the reply is true only when it
                        // returned a non-null id.
                        val nextId = SnoozeScheduler.scheduleNextSnooze(
                            context, alarmId, payload, title, body, soundName, dismissLabel
                        )
                        result.success(nextId != null)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "cancelPendingSnooze" -> {
                    try {
                        // An empty or missing alarmType skips the cancel but still reports
                        // success, so Dart cannot tell a skipped call from a done one.
                        val alarmType = call.argument<String>("alarmType") ?: ""
                        if (alarmType.isNotEmpty()) {
                            SnoozeScheduler.cancelPendingSnooze(context, alarmType)
                        }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "markShiftStartSnoozeExhausted" -> {
                    try {
                        val alarmId = call.argument<Int>("alarmId") ?: 0
                        val payload = call.argument<String>("payload") ?: "{}"
                        // The plan identity is taken from the payload JSON, and the shift slot is
                        // decoded from the alarm id; if the id decodes to no slot, nothing is
                        // marked but true is still returned.
                        val planIdentity = AlarmActionTracker.planIdentityFromPayload(payload)
                        ShiftAlarmTypes.parseSlotFromAlarmId(alarmId)?.let { (shiftIndex, cycle) ->
                            ShiftStartSnoozeExhaustedTracker.markExhausted(
                                context,
                                shiftIndex,
                                cycle,
                                planIdentity = planIdentity
                            )
                        }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "cancelNotification" -> {
                    try {
                        // Unlike most branches, a missing id is rejected with INVALID_ARGUMENT
                        // instead of falling back to a default.
                        val notificationId = call.argument<Int>("notificationId")
                        if (notificationId != null) {
                            NativeNotificationHelper.cancelNotification(context, notificationId)
                            result.success(true)
                        } else {
                            result.error("INVALID_ARGUMENT", "notificationId is required", null)
                        }
                    } catch (e: Exception) {
                        result.error("NOTIFICATION_ERROR", e.message, null)
                    }
                }

                "markAlarmActioned" -> {
                    try {
                        val alarmType = call.argument<String>("alarmType").orEmpty()
                        val occurrenceKey = call.argument<String>("occurrenceKey").orEmpty()
                        val planIdentity = call.argument<String>("planIdentity")
                        // Marking runs under the coordinator lock so it cannot interleave with
                        // other calls that take the same lock.
                        ShiftAlarmMutationCoordinator.withLock {
                            // Both keys are required; if either is missing, nothing is marked yet
                            // the reply is still true.
                            if (alarmType.isNotEmpty() && occurrenceKey.isNotEmpty()) {
                                AlarmActionTracker.markActioned(context, alarmType, occurrenceKey, planIdentity)
                                // When the main alarm type has a paired reminder type, the
                                // reminder is marked for the same occurrence and plan, and its
                                // shown notifications are removed.
                                ShiftAlarmTypes.reminderTypeForMain(alarmType)?.let { reminder ->
                                    AlarmActionTracker.markActioned(
                                        context,
                                        reminder,
                                        occurrenceKey,
                                        planIdentity
                                    )
                                    cancelVisibleReminderNotifications(context, reminder)
                                }
                            }
                        }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "clearAlarmActioned" -> {
                    try {
                        val alarmType = call.argument<String>("alarmType").orEmpty()
                        val occurrenceKey = call.argument<String>("occurrenceKey").orEmpty()
                        ShiftAlarmMutationCoordinator.withLock {
                            if (alarmType.isNotEmpty() && occurrenceKey.isNotEmpty()) {
                                // Clearing takes no plan identity, so it works only by alarm type
                                // and occurrence key, and also clears the paired reminder type.
                                AlarmActionTracker.clearActioned(context, alarmType, occurrenceKey)
                                ShiftAlarmTypes.reminderTypeForMain(alarmType)?.let { reminder ->
                                    AlarmActionTracker.clearActioned(context, reminder, occurrenceKey)
                                }
                            }
                        }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "clearAlarmActions" -> {
                    try {
                        val planIdentity = call.argument<String>("planIdentity")
                        result.success(
                            ShiftAlarmMutationCoordinator.withLock {
                                // A null planIdentity clears every recorded action; otherwise
                                // actions are cleared except those of the given plan, and the
                                // tracker's return value is the reply.
                                if (planIdentity == null) {
                                    AlarmActionTracker.clearAll(context)
                                } else {
                                    AlarmActionTracker.clearActionsExceptPlan(context, planIdentity)
                                }
                            }
                        )
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "adoptAlarmActions" -> {
                    try {
                        val planIdentity = call.argument<String>("planIdentity")
                        result.success(
                            planIdentity != null && ShiftAlarmMutationCoordinator.withLock {
                                AlarmActionTracker.adoptLegacyActions(context, planIdentity) &&
                                    ShiftStartSnoozeExhaustedTracker.adoptLegacyState(context, planIdentity)
                            }
                        )
                    } catch (e: Exception) {
                        result.error("ALARM_ERROR", e.message, null)
                    }
                }

                "registerDailyAlarmWorker" -> {
                    try {
                        // Enqueues the daily worker; whether a repeat call adds or keeps work is
                        // decided inside DailyAlarmWorker.enqueue.
                        DailyAlarmWorker.enqueue(context)
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("WORKER_ERROR", e.message, null)
                    }
                }

                else -> result.notImplemented()
            }
        }
    }
}

/** Cancels the notifications of stored alarms whose payload type is the given reminder type. */
private fun cancelVisibleReminderNotifications(context: Context, reminderType: String) {
    // Scans all persisted alarms, because a reminder's type is found only inside each alarm's
    // payload JSON.
    for (stored in AlarmPersistence.loadAlarms(context)) {
        // Each alarm has its own try, so one malformed payload is skipped without stopping the
        // scan of the rest.
        try {
            // optString with a null fallback yields null when the payload has no type field, and
            // null never equals a reminder type.
            if (JSONObject(stored.payload).optString("type", null) == reminderType) {
                // The alarm id doubles as the notification id, so cancelling by alarmId removes
                // that alarm's shown notification.
                NativeNotificationHelper.cancelNotification(context, stored.alarmId)
            }
        } catch (e: Exception) {
        }
    }
}
