// Stand-in under an invented name for a compiled lambda queued on an executor; the kind called
// here (15) is an audio source's release, which ends by completing the completer with null.
package runnables;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class TaskRunnable implements Runnable {
    private final CallbackToFutureAdapter.Completer<?> completer;

    public TaskRunnable(int kind, Object source, CallbackToFutureAdapter.Completer<?> completer) {
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.set(null);
    }
}
