// Stand-in under an obfuscated name for one subscription of a subscription set: a is the subscriber
// handed to each event, b collects the statuses it was sent, c marks that an event reached it, d
// that it is released and gets no more events.
package Z0;

import java.util.ArrayList;
import java.util.List;

public final class i_2 {
    public final Object a;
    public final Statuses b = new Statuses();
    public boolean c;
    public boolean d;

    public i_2(Object a) {
        this.a = a;
    }

    /** The statuses sent to a subscription, oldest first. */
    public static final class Statuses {
        public final List<Integer> seen = new ArrayList<>();

        public void b(int status) {
            seen.add(status);
        }
    }
}
