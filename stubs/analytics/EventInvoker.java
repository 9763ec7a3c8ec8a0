// Stand-in under an invented name for the compiled lambda that hands one kind of event to a
// listener; kind picks the event.
package analytics;

public final class EventInvoker {
    public final int kind;

    public EventInvoker(int kind) {
        this.kind = kind;
    }
}
