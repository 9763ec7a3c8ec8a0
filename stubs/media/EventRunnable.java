// Stand-in under an invented name for an audio event posted to a dispatcher's listener; type 4 is an
// audio sink error.
package media;

import events.EventDispatcher;

public final class EventRunnable implements Runnable {
    private final int type;
    private final EventDispatcher dispatcher;
    private final Object payload;

    public EventRunnable(int type, EventDispatcher dispatcher, Object payload) {
        this.type = type;
        this.dispatcher = dispatcher;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (type == 4) {
            dispatcher.listener.onAudioSinkError((Exception) payload);
        }
    }
}
