package app.dispatch

import com.google.common.util.concurrent.ListenableFuture
import concurrent.FutureCompleter
import java.util.concurrent.Executor

/**
 * The recorder's side of a video setup: the executor its follow-up tasks run on, and the completer
 * of the setup future currently running.
 */
class RecorderSession(val executor: Executor) {
    val completer = FutureCompleter()

    fun currentSetupFuture(): ListenableFuture<Any?> = completer.future
}
