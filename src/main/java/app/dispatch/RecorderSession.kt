/*
 * Holds an executor and one setup future. CallbackToFutureAdapter.getFuture runs its lambda at
 * once, so completer is set before construction ends, and later code completes the future through
 * it.
 */
package app.dispatch

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/**
 * The recorder's side of a video setup: the executor its follow-up tasks run on, and the completer
 * of the setup future currently running.
 */
class RecorderSession(val executor: Executor) {
    lateinit var completer: CallbackToFutureAdapter.Completer<Any>
    private val setupFuture: ListenableFuture<Any> = CallbackToFutureAdapter.getFuture { completer = it; "setupVideo" }

    fun currentSetupFuture(): ListenableFuture<Any> = setupFuture
}
