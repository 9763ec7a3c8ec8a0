// Stand-in under an invented name for a player analytics collector: sendEvent hands an event to
// its listeners until they are released.
package analytics;

import java.util.ArrayList;
import java.util.List;

public class EventCollector {
    public final Listeners listeners = new Listeners();

    public long currentEventTime() {
        return System.nanoTime() / 1000000L;
    }

    public void sendEvent(long eventTime, int eventType, EventInvoker invoker) {
        listeners.deliver(eventType);
    }

    /** The listener set: the event types it received, none after release. */
    public static final class Listeners {
        public final List<Integer> received = new ArrayList<>();
        private boolean released;

        public synchronized void release() {
            released = true;
        }

        synchronized void deliver(int eventType) {
            if (!released) {
                received.add(eventType);
            }
        }
    }
}
