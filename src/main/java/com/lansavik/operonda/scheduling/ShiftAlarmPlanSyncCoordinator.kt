/*
 * Starts plan syncing and keeps it going: install replays any pending alarm mutation, enqueues a
 * sync, then registers a listener on the Flutter preference store. That listener enqueues another
 * sync whenever the shift alarm config key changes.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import android.content.SharedPreferences

object ShiftAlarmPlanSyncCoordinator {
  private const val FLUTTER_PREFS = "FlutterSharedPreferences"
  private const val CONFIG_KEY = "flutter.shift_alarm_config"
  private var preferences: SharedPreferences? = null
  /**
   * Held here because SharedPreferences keeps only weak references to listeners.
   */
  private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

  /** The preference listener's body, run through [SyncPreferencesListener]. */
  @JvmStatic
  fun onPreferenceChanged(applicationContext: Context, preferences: SharedPreferences, key: String?) {
    // A null key, sent when preferences are cleared, is ignored.
    if (key == CONFIG_KEY) {
      ShiftAlarmPlanSyncWorker.enqueue(applicationContext)
    }
  }

  /**
   * Synchronized so concurrent installs cannot register two listeners; a repeat install still
   * recovers and enqueues.
   */
  @Synchronized
  fun install(context: Context) {
    val applicationContext = context.applicationContext
    ShiftAlarmMutationCoordinator.recoverPending(applicationContext)
    ShiftAlarmPlanSyncWorker.enqueue(applicationContext)

    val prefs =
      applicationContext.getSharedPreferences(FLUTTER_PREFS, Context.MODE_PRIVATE)
    if (preferences === prefs && listener != null) return

    val previous = listener
    // Unregisters the old listener from the store it was registered on before switching.
    preferences?.let { oldPrefs ->
      previous?.let(oldPrefs::unregisterOnSharedPreferenceChangeListener)
    }
    val nextListener = SyncPreferencesListener(applicationContext, 1)
    prefs.registerOnSharedPreferenceChangeListener(nextListener)
    preferences = prefs
    listener = nextListener
  }
}
