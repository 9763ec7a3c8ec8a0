/*
 * Wraps a Runnable that process runs directly on the calling thread.
 */
package app.dispatch

/**
 * A unit of recorder work; process runs it.
 */
class RecorderTask(private val work: Runnable) {
    fun process() = work.run()
}
