package app.flow.internal;

import kotlinx.coroutines.flow.FlowCollector;

public final class AbortFlowKt {

    public static void rethrowIfAborted(AbortFlowException exception, FlowCollector<?> flow) {
        // Compared by reference, so only the exact collector recorded at abort time swallows the
        // exception.
        if (exception.getOwner() != flow) {
            // Aborted by another collector: let it propagate.
            throw exception;
        }
    }
}
