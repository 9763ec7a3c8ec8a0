// Stand-in under an obfuscated name for the process-wide lifecycle owner: a counts started and b
// resumed activities, c and d tell whether pause and stop were sent, and f handles the events.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class J_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final Registry f = new Registry();

    /** The owner's lifecycle registry: e handles an event, kept in the order handled. */
    public static final class Registry {
        public final List<n_2> handled = new ArrayList<>();

        public void e(n_2 event) {
            handled.add(event);
        }
    }
}
