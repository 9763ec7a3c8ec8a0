/*
 * At startup, attempts recovery of pending shift-alarm mutations, sends any failure to telemetry
 * without stopping launch, then installs the break-end and shift-alarm-plan sync coordinators.
 */
package com.lansavik.operonda;

import kotlin.ResultKt;

import android.app.Application;

import com.lansavik.operonda.scheduling.BreakEndSyncCoordinator;
import com.lansavik.operonda.scheduling.ShiftAlarmMutationCoordinator;
import com.lansavik.operonda.scheduling.ShiftAlarmPlanSyncCoordinator;

import outcomes.Outcomes;

public final class OperondaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Object recoveryResult;
        // A thrown error is turned into a failure result, so it reaches the same exceptionOrNull
        // check as a failure returned by recoverPending.
        try {
            recoveryResult = ShiftAlarmMutationCoordinator
                    .INSTANCE
                    .recoverPending(this);
        } catch (Throwable error) {
            recoveryResult = ResultKt.createFailure(error);
        }
        Throwable recoveryError = Outcomes.exceptionOrNull(recoveryResult);
        if (recoveryError != null) {
            AlarmTelemetry.INSTANCE.recordException(recoveryError);
        }
        // The coordinators are installed whether or not recovery failed, but only after it has
        // been attempted.
        BreakEndSyncCoordinator.INSTANCE.install(this);
        ShiftAlarmPlanSyncCoordinator.INSTANCE.install(this);
    }
}
