/*
 * Keeps a first-in, first-out queue of topic requests, each paired with a TaskCompletionSource.
 * schedule appends under the object's lock, and syncIfNeeded drains from the front, completing
 * each request's task with null or with the exception perform threw.
 */
package app.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Queues topic requests and performs them in order when a sync runs. [perform] carries out one
 * request; a request whose perform throws fails its task.
 */
class TopicScheduler(private val perform: (TopicRequest) -> Unit) {
    private val pending = ArrayDeque<Pair<TopicRequest, TaskCompletionSource<Void?>>>()

    /** Queues [request]; the returned task completes once a sync has performed it. */
    @Synchronized
    fun schedule(request: TopicRequest): Task<Void?> {
        val source = TaskCompletionSource<Void?>()
        pending.addLast(request to source)
        return source.task
    }

    /** Performs the queued requests, if there are any. */
    fun syncIfNeeded() {
        while (true) {
            // Only the removal holds the lock, so perform runs unlocked and requests scheduled
            // meanwhile are drained by this same loop; an empty queue ends the sync.
            val (request, source) = synchronized(this) { pending.removeFirstOrNull() } ?: return
            try {
                perform(request)
                source.setResult(null)
            } catch (e: Exception) {
                source.setException(e)
            }
        }
    }
}
