// Stand-in for Flutter's BinaryMessenger (Flutter's embedding is not served). There is no Dart and
// no codec: calls travel between native code and the caller playing Dart as MethodCall objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native side: the handler that answers calls arriving on a channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native side: a call sent to Dart; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
