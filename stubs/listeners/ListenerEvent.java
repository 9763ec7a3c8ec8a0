// Stand-in under an invented name for an event delivered to one listener.
package listeners;

public interface ListenerEvent {
    void invoke(Object listener);
}
