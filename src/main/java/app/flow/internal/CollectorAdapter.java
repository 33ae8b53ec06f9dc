/*
 * Adapts a SendChannel to a FlowCollector: each emitted value is sent into the channel, and the
 * channel's send result is turned into the collector's suspend-or-done result.
 */
package app.flow.internal;

import kotlinx.coroutines.channels.SendChannel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;

public final class CollectorAdapter<T> implements FlowCollector<T> {

    private final SendChannel<T> collector;

    public CollectorAdapter(SendChannel<? super T> collector) {
        this.collector = (SendChannel<T>) collector;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        Object result = collector.send(value, continuation);
        // Passes the suspension marker through unchanged so the caller suspends; any other send
        // result is reported as Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
