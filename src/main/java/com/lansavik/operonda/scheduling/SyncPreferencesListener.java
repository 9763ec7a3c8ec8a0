package com.lansavik.operonda.scheduling;

import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.content.SharedPreferences;

public final class SyncPreferencesListener
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;

    public final Object owner;

    public SyncPreferencesListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences preferences, String key) {
        // For kinds 0 and 1 the owner must be a Context. Any other kind casts it to
        // Function2, so a mismatched owner throws ClassCastException when a preference
        // changes.
        switch (kind) {
            case 0:
                BreakEndSyncCoordinator.onPreferenceChanged(
                        (Context) owner, preferences, key
                );
                break;
            case 1:
                ShiftAlarmPlanSyncCoordinator.onPreferenceChanged(
                        (Context) owner, preferences, key
                );
                break;
            default:
                ((Function2<Object, Object, Object>) owner).invoke(preferences, key);
                break;
        }
    }
}
