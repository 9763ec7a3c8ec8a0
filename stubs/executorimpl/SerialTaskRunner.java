// Stand-in under an invented name for a serial executor: tasks run one at a time in the order
// given, on the thread that finds the runner idle.
package executorimpl;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialTaskRunner implements Executor {
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            queue.add(task);
            if (running) {
                return;
            }
            running = true;
        }
        while (true) {
            Runnable next;
            synchronized (this) {
                next = queue.poll();
                if (next == null) {
                    running = false;
                    return;
                }
            }
            try {
                next.run();
            } catch (RuntimeException e) {
                synchronized (this) {
                    running = false;
                }
                throw e;
            }
        }
    }
}
