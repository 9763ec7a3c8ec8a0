// Stand-in under an invented name for an audio event dispatcher: the handler events are posted on
// (null when there is none) and the listener they reach.
package events;

import media.AudioEventListener;

public class EventDispatcher {
    public final Object handler;
    public final AudioEventListener listener;

    public EventDispatcher(Object handler, AudioEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
