/*
 * Runs the break-end drain as one unique WorkManager job. enqueue replaces any queued or running
 * job of the same name with a new one. doWork maps drainPending's result to success or retry, so
 * unacknowledged or superseded pending values are tried again.
 */
package com.lansavik.operonda.scheduling

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Unique durable worker that drains [BreakEndAlarmSync.PENDING_PREF_KEY].
 * [ExistingWorkPolicy.REPLACE] so a newer pending write supersedes older work.
 */
class BreakEndSyncWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {

    /**
     * A false result covers failed syncs, failed acknowledgements and pending values that changed
     * during the drain. Retry lets WorkManager run it again with backoff.
     */
    override fun doWork(): Result =
        if (BreakEndAlarmSync.drainPending(applicationContext)) Result.success()
        else Result.retry()

    companion object {
        const val UNIQUE_WORK_NAME = "break_end_g5_sync"

        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(BreakEndSyncWorker::class.java).build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }
    }
}
