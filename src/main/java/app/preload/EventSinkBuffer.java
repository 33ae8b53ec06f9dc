/*
 * Sits in front of a Flutter event sink and queues success, error and end-of-stream calls until a
 * sink is set, then replays them in arrival order. Each call enqueues and then drains at once.
 * While a sink is present, events therefore pass straight through and the buffer stays empty.
 * Nothing is synchronized, so all calls must come from one thread.
 */
package app.preload;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

final class EventSinkBuffer implements EventChannel.EventSink {
    private EventChannel.EventSink sink;
    private ArrayList<Object> buffer = new ArrayList<>();
    private boolean closed = false;

    private void enqueue(Object event) {
        // Once endOfStream has run, later events are dropped silently, even when no sink has been
        // attached yet.
        if (closed) return;
        buffer.add(event);
    }

    /**
     * Errors and end markers are wrapped while queued so that this loop can call the matching sink
     * method; every other object goes to success unchanged.
     */
    private void drain() {
        if (sink == null) return;

        for (Object event : buffer) {
            if (event instanceof EndOfStreamEvent) {
                sink.endOfStream();
            } else if (event instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) event;
                sink.error(errorEvent.code, errorEvent.message, errorEvent.details);
            } else {
                sink.success(event);
            }
        }
        buffer.clear();
    }

    /**
     * Passing null detaches the sink, and later events queue until another sink is set.
     */
    public void setSink(EventChannel.EventSink sinkEvents) {
        sink = sinkEvents;
        drain();
    }

    @Override
    public void endOfStream() {
        enqueue(new EndOfStreamEvent());
        drain();
        // The flag is set only after the drain, so the end marker itself is still queued. If no
        // sink exists yet, the marker is replayed by setSink.
        closed = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        enqueue(new ErrorEvent(code, message, details));
        drain();
    }

    @Override
    public void success(Object event) {
        enqueue(event);
        drain();
    }

    private static class EndOfStreamEvent {
    }

    private static class ErrorEvent {
        String code;
        String message;
        Object details;

        ErrorEvent(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }
}
