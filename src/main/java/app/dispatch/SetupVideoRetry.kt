/*
 * Holds retry data; isCancelled is volatile, so a cancel set on one thread is seen by the thread
 * running the retry.
 */
package app.dispatch

/**
 * A scheduled retry of the recorder's video setup for one camera session. Once cancelled, running
 * it schedules no further setup attempt.
 */
class SetupVideoRetry(
    val recorder: RecorderSession,
    val cameraSession: Any?,
    val recordingListener: Any?,
    val retryCount: Int,
) {
    @Volatile
    var isCancelled = false
}
