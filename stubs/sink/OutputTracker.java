// Stand-in under an invented name for a renderer's output tracker: elapsed is the time counted so
// far, and listenerHolder names the renderer that owns it.
package sink;

public class OutputTracker {
    public long elapsed;
    public final ListenerHolder listenerHolder = new ListenerHolder();

    public static final class ListenerHolder {
        public Object owner;
    }
}
