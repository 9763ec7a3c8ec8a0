/*
 * Runs the shift alarm plan sync as one unique WorkManager job and asks for a retry whenever sync
 * reports failure.
 */
package com.lansavik.operonda.scheduling

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.lansavik.operonda.AlarmTelemetry

class ShiftAlarmPlanSyncWorker(context: Context, params: WorkerParameters) :
  Worker(context, params) {

  override fun doWork(): Result =
    if (ShiftAlarmPlanSync.sync(applicationContext)) Result.success() else Result.retry()

  companion object {
    const val UNIQUE_WORK_NAME = "shift_alarm_plan_sync"

    fun enqueue(context: Context) {
      try {
        WorkManager.getInstance(context)
          .enqueueUniqueWork(
            UNIQUE_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(ShiftAlarmPlanSyncWorker::class.java).build(),
          )
      } catch (error: IllegalStateException) {
        AlarmTelemetry.log(
          "[ShiftAlarmPlanSyncWorker] WorkManager unavailable: ${error.message}",
        )
      }
    }
  }
}
