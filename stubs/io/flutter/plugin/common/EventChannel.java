// Stand-in for Flutter's EventChannel: only its sink, through which native code sends events.
package io.flutter.plugin.common;

public class EventChannel {
    /**
     * Flutter's sink also has error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }
}
