/*
 * Deferred job whose invoke() runs a sync for the stored context and delay, chosen by kind, and
 * returns the boolean result boxed as an Object.
 */
package com.lansavik.operonda.scheduling;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class SyncTask implements Function0<Object> {
    public final int kind;
    public final Context context;
    public final long delayMillis;

    public SyncTask(Context context, long delayMillis, int kind) {
        this.kind = kind;
        this.context = context;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object invoke() {
        boolean result;
        // Only kind 0 drains pending break-end syncs; any other value goes to syncRecovering, so
        // an unknown kind is not rejected.
        switch (kind) {
            case 0:
                result = BreakEndAlarmSync.drainPendingNow(context, delayMillis);
                break;
            default:
                result = ShiftAlarmPlanSync.syncRecovering(context, delayMillis);
                break;
        }
        return result;
    }
}
