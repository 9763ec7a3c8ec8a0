// Stand-in under an invented name for a task waiting in a queue.
package tasks;

public final class QueuedTask {
    public final Runnable runnable;

    public QueuedTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
