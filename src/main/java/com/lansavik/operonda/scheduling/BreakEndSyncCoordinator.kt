package com.lansavik.operonda.scheduling

import android.content.Context
import android.content.SharedPreferences
import com.lansavik.operonda.AlarmTelemetry

/**
 * Runtime trigger component for break-end reconciliation.
 *
 * Prefs listener enqueues durable work only (never syncs synchronously on the
 * prefs callback). Install drains pending first, then enqueues as fallback.
 */
internal object BreakEndSyncCoordinator {

    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /** The preference listener's body, run through [SyncPreferencesListener]. */
    @JvmStatic
    fun onPreferenceChanged(appContext: Context, preferences: SharedPreferences, key: String?) {
        when (key) {
            // This only enqueues work. The sync itself runs on the worker, never
            // inside the prefs callback.
            BreakEndAlarmSync.PENDING_PREF_KEY -> BreakEndSyncWorker.enqueue(appContext)
        }
    }

    fun install(context: Context) {
        val appContext = context.applicationContext
        try {
            // The listener is registered once per process. The field keeps a strong reference,
            // since SharedPreferences holds listeners only weakly.
            if (listener == null) {
                val prefs =
                    appContext.getSharedPreferences(
                        "FlutterSharedPreferences",
                        Context.MODE_PRIVATE,
                    )
                SyncPreferencesListener(appContext, 0).also { newListener ->
                    prefs.registerOnSharedPreferenceChangeListener(newListener)
                    listener = newListener
                }
            }
            // This drains any value written before the listener existed. A false result hands it
            // to the worker.
            if (!BreakEndAlarmSync.drainPending(appContext)) {
                BreakEndSyncWorker.enqueue(appContext)
            }
        } catch (e: Exception) {
            AlarmTelemetry.recordException(e)
            runCatching { BreakEndSyncWorker.enqueue(appContext) }
                .onFailure { AlarmTelemetry.recordException(it) }
        }
    }
}
