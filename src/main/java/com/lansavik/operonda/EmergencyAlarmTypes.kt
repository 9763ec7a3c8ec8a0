/*
 * Classifies alarm payloads by reading two string fields from their JSON; a payload that is not a
 * JSON object, or lacks the field, is never treated as emergency or full-screen.
 */
package com.lansavik.operonda

import org.json.JSONObject

object EmergencyAlarmTypes {
    const val NAMESPACE = "emergency"
    const val KEY_NAMESPACE = "alarmNamespace"
    const val KEY_WARNING_LEVEL = "emergencyWarningLevel"
    const val WARNING_FULL_SCREEN = "fullScreen"

    const val CONTENT_INTENT_REQUEST_CODE_OFFSET = 4000

    const val DISMISS_INTENT_REQUEST_CODE_OFFSET = 5000

    fun isEmergency(payload: String): Boolean = try {
        JSONObject(payload).optString(KEY_NAMESPACE) == NAMESPACE
    } catch (_: Exception) { false }

    fun isFullScreenWarning(payload: String): Boolean = try {
        JSONObject(payload).optString(KEY_WARNING_LEVEL) == WARNING_FULL_SCREEN
    } catch (_: Exception) { false }
}
