/*
 * Keeps the native shift alarm plan in step with persisted data through a periodic WorkManager
 * job. enqueue registers the job once under a unique name, and later calls leave the existing
 * schedule in place. Each run calls ShiftAlarmPlanSync.sync. It reports success only when that
 * call returns true, and requests a retry when the call returns false or throws.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lansavik.operonda.AlarmTelemetry
import java.util.concurrent.TimeUnit

public class DailyAlarmWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    companion object {
        private const val TAG = "DailyAlarmWorker"
        const val UNIQUE_WORK_NAME = "daily_shift_alarm_worker"

        /**
         * Safe to call repeatedly; only the first call creates the periodic job.
         */
        fun enqueue(context: Context) {
            // Runs every 24 hours within a 6-hour flex window
            val workRequest = PeriodicWorkRequestBuilder<DailyAlarmWorker>(
                24, TimeUnit.HOURS,
                6, TimeUnit.HOURS
            ).build()

            // KEEP: keeps the existing Worker and avoids duplication if already enqueued
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            Log.d(TAG, "DailyAlarmWorker enqueued (KEEP policy)")
        }
    }

    override fun doWork(): Result {
        // Every path logs to both telemetry and logcat, so a run's outcome can be traced in
        // either.
        return try {
            AlarmTelemetry.log("[$TAG] doWork started")
            Log.d(TAG, "doWork started")

            // Sync the shift alarm plan into native persistence
            val persisted = ShiftAlarmPlanSync.sync(applicationContext)
            // False means the plan could not be written, so the run is not counted as complete.
            if (!persisted) {
                AlarmTelemetry.log("[$TAG] persistence write failed, retrying")
                Log.e(TAG, "persistence write failed, retrying")
                return Result.retry()
            }

            AlarmTelemetry.log("[$TAG] doWork completed")
            Log.d(TAG, "doWork completed")
            Result.success()
        } catch (e: Exception) {
            AlarmTelemetry.log("[$TAG] doWork failed: ${e.message}")
            AlarmTelemetry.recordException(e)
            Log.e(TAG, "doWork failed", e)
            Result.retry()
        }
    }
}
