/*
 * Provides one shared continuation with an empty coroutine context that discards whatever it is
 * resumed with; the private constructor keeps INSTANCE as the only object.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * An empty continuation implementation.
 */
final class EmptyContinuation implements Continuation<Object> {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    /**
     * Key lookups on this context find nothing.
     */
    private static final CoroutineContext context = EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {}

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        // Results are ignored.
    }
}
