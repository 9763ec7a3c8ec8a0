// Stand-in under an invented name for a compiled lambda queued on an executor; the kind called
// here (15) is an audio source's release, which ends by completing the completer with null.
package runnables;

import futures.Completer;

public class TaskRunnable implements Runnable {
    private final Completer completer;

    public TaskRunnable(int kind, Object source, Completer completer) {
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.set(null);
    }
}
