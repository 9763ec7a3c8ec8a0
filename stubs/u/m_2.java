// Stand-in under an obfuscated name for a camera's control (a device that can't be had here): r adds
// a capture-result listener, F hands the listeners added so far to the repeating session, a.
package u;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class m_2 {
    private final Set<h0_2> listeners = new LinkedHashSet<>();
    public final List<h0_2> a = new ArrayList<>();

    public void r(h0_2 listener) {
        listeners.add(listener);
    }

    public void F() {
        a.clear();
        a.addAll(listeners);
    }
}
