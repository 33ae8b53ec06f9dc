// Stand-in for Flutter's BinaryMessenger: channels live in this process, messages are plain objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Receives the calls that Dart sends on one channel. */
    interface Handler {
        void onCall(MethodCall call, MethodChannel.Result reply);
    }

    void setHandler(String channel, Handler handler);

    /** A call or an event that the app sends to Dart. */
    void toDart(String channel, String method, Object arguments);
}
