// Stand-in for Flutter's EventChannel: Dart's "listen" / "cancel" calls reach the stream handler,
// and the sink's events go to Dart through the BinaryMessenger stand-in.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setHandler(name, null);
            return;
        }
        // This sink still sends after endOfStream or cancel; Flutter's sink drops those events.
        EventSink sink = new EventSink() {
            @Override
            public void success(Object event) {
                messenger.toDart(name, "event", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                messenger.toDart(name, "error", errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                messenger.toDart(name, "endOfStream", null);
            }
        };
        // Flutter cancels a live stream before a new listen and answers an error to a cancel
        // without one; this does neither.
        messenger.setHandler(name, (call, reply) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, sink);
                reply.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                reply.success(null);
            } else {
                reply.notImplemented();
            }
        });
    }
}
