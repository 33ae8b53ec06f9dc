// Stand-in for Flutter's DartExecutor: no Dart runs; calls come from dispatch() (the driver plays
// Dart) and what the app sends to Dart goes to the listener.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public interface Listener {
        void onMessage(String channel, String method, Object arguments);
    }

    /** Where messages to Dart go, in every engine. */
    public static Listener listener = (channel, method, arguments) -> { };

    private final Map<String, Handler> handlers = new HashMap<>();

    @Override
    public void setHandler(String channel, Handler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void toDart(String channel, String method, Object arguments) {
        listener.onMessage(channel, method, arguments);
    }

    /** A call from Dart; a channel without a handler answers not-implemented, as Flutter does. */
    public void dispatch(String channel, String method, Object arguments, MethodChannel.Result reply) {
        // Runs the handler on the caller's thread; Flutter delivers Dart's calls on the platform
        // thread.
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onCall(new MethodCall(method, arguments), reply);
        }
    }
}
