// Stand-in for Flutter's DartExecutor: the engine's messenger. With no Dart here, whoever plays the
// Dart side calls callFromDart to reach a native handler, and reads sentToDart for what native code
// sent (a Dart-side handler, when set, answers those calls).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sentToDart = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler dart;
        synchronized (this) {
            sentToDart.computeIfAbsent(channel, key -> new ArrayList<>()).add(call);
            dart = dartHandlers.get(channel);
        }
        // With no Dart-side handler the reply is never called. In Flutter, a call that no Dart
        // handler takes comes back to its callback as notImplemented.
        if (dart != null) {
            dart.onMethodCall(call, reply != null ? reply : new Ignored());
        }
    }

    /** Dart side: sends a call to the native handler of a channel; none answers notImplemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = nativeHandlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart side: answers the calls native code sends on a channel. */
    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: the calls native code has sent on a channel, oldest first. */
    public synchronized List<MethodCall> sentToDart(String channel) {
        return new ArrayList<>(sentToDart.getOrDefault(channel, new ArrayList<>()));
    }

    private static final class Ignored implements MethodChannel.Result {
        @Override public void success(Object result) {}
        @Override public void error(String errorCode, String errorMessage, Object errorDetails) {}
        @Override public void notImplemented() {}
    }
}
