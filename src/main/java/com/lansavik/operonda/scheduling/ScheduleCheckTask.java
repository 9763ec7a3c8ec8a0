/*
 * Deferred job whose invoke() runs one of three scheduling actions on the stored context, chosen
 * by kind, and returns that action's boolean boxed as an Object.
 */
package com.lansavik.operonda.scheduling;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ScheduleCheckTask implements Function0<Object> {
    public final int kind;
    public final Context context;

    public ScheduleCheckTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object invoke() {
        boolean result;
        // Kind 0 recovers the pending journal and kind 1 calls clearRecovering; any other value,
        // including a negative one, falls through to saveNonShiftAlarms.
        switch (kind) {
            case 0:
                result = ShiftAlarmMutationCoordinator.recoverPendingJournal(context);
                break;
            case 1:
                result = ShiftAlarmPlanSync.clearRecovering(context);
                break;
            default:
                result = ShiftAlarmPlanSync.saveNonShiftAlarms(context);
                break;
        }
        return result;
    }
}
