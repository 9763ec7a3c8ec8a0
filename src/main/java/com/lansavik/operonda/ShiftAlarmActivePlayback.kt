package com.lansavik.operonda

import android.content.Context
import android.util.Log

/**
 * Tracks the shift-alarm notification currently playing audible output.
 * Emergency sessions are never silenced via marks.
 */
object ShiftAlarmActivePlayback {

    private const val TAG = "ShiftAlarmActivePlayback"

    data class Session(
        val notificationId: Int,
        val alarmType: String,
        val occurrenceKey: String,
        val planIdentity: String?,
        val isEmergency: Boolean
    )

    /**
     * There is a single slot: registering any alarm replaces the previous session.
     */
    @Volatile
    private var activeSession: Session? = null

    fun registerShiftAlarm(
        notificationId: Int,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String?
    ) {
        // IDs of 0 or less and an empty occurrence key are ignored, leaving the current session as
        // it is.
        if (notificationId <= 0 || occurrenceKey.isEmpty()) return
        activeSession = Session(
            notificationId = notificationId,
            alarmType = alarmType,
            occurrenceKey = occurrenceKey,
            planIdentity = planIdentity,
            isEmergency = false
        )
        Log.d(
            TAG,
            "Registered shift playback id=$notificationId type=$alarmType key=$occurrenceKey"
        )
    }

    fun registerEmergencyAlarm(notificationId: Int) {
        if (notificationId <= 0) return
        // Emergency sessions are marked isEmergency, so trySilenceForMark rejects them before
        // comparing keys or types.
        activeSession = Session(
            notificationId = notificationId,
            alarmType = "",
            occurrenceKey = "",
            planIdentity = null,
            isEmergency = true
        )
        Log.d(TAG, "Registered emergency playback id=$notificationId")
    }

    fun clearSession() {
        activeSession = null
    }

    fun activeSessionForTests(): Session? = activeSession

    fun resetForTests() {
        activeSession = null
    }

    /**
     * Stops sound for the active shift alarm when [alarmType] matches its type or its reminder/main pair.
     * Returns true when the active session matched and was silenced.
     */
    fun trySilenceForMark(
        context: Context,
        alarmType: String,
        occurrenceKey: String,
        planIdentity: String?
    ): Boolean {
        val session = activeSession ?: return false
        if (session.isEmergency) return false
        // All checks must pass: same occurrence, a matching or paired type, and compatible plan
        // identity.
        if (session.occurrenceKey != occurrenceKey) return false
        if (!typesMatchForMark(session.alarmType, alarmType)) return false
        if (!planIdentitiesCompatible(session.planIdentity, planIdentity)) return false

        // Sound is stopped first, then the wake lock released, then the notification removed. The
        // session itself stays registered.
        val stopped = NativeAlarmSound.stopAlarmSound()
        NativeAlarmReceiver.releaseWakeLock()
        NativeNotificationHelper.cancelNotification(context, session.notificationId)
        AlarmTelemetry.log(
            "trySilenceForMark: silenced id=${session.notificationId} type=$alarmType " +
                "key=$occurrenceKey stopped=$stopped"
        )
        Log.d(
            TAG,
            "Silenced active playback for mark type=$alarmType key=$occurrenceKey"
        )
        return true
    }

    /**
     * Matching is symmetric across a reminder and its main type. If the stored type is a reminder
     * whose main type is M, a mark for M matches, and so does the reverse pairing.
     */
    private fun typesMatchForMark(storedType: String, requestedType: String): Boolean {
        if (storedType == requestedType) return true

        val mainType = ShiftAlarmTypes.mainTypeForReminder(storedType)
        if (mainType != null && mainType == requestedType) return true

        val reminderType = ShiftAlarmTypes.reminderTypeForMain(storedType)
        if (reminderType != null && reminderType == requestedType) return true

        val requestedMain = ShiftAlarmTypes.mainTypeForReminder(requestedType)
        if (requestedMain != null && requestedMain == storedType) return true

        return false
    }

    private fun planIdentitiesCompatible(storedId: String?, requestedId: String?): Boolean {
        // A null identity on either side acts as a wildcard. Only two non-null identities are
        // compared.
        if (storedId == null || requestedId == null) return true
        return storedId == requestedId
    }
}
