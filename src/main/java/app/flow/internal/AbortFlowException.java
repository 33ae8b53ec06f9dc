/*
 * Defines a cancellation exception that stops a flow collection early and keeps the collector that
 * threw it, so AbortFlowKt.rethrowIfAborted can compare owners by reference.
 */
package app.flow.internal;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

/** Thrown to stop collecting a flow early; remembers the collector that stopped it. */
public final class AbortFlowException extends CancellationException {

    private final FlowCollector<?> owner;

    public AbortFlowException(FlowCollector<?> flow) {
        super("Flow was aborted, no more elements needed");
        this.owner = flow;
    }

    public FlowCollector<?> getOwner() {
        return owner;
    }

    @Override
    public Throwable fillInStackTrace() {
        if (false) {
            return super.fillInStackTrace();
        } else {
            // Sets an empty stack trace and returns itself, so no stack frames are recorded when
            // the exception is built.
            setStackTrace(new StackTraceElement[0]);
            return this;
        }
    }
}
