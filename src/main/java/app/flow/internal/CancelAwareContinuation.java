package app.flow.internal;

import coroutines.CoroutineContext;
import coroutines.Continuation;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class CancelAwareContinuation<T> extends ScopeCoroutine<T> {
    public CancelAwareContinuation(CoroutineContext context, Continuation<? super T> completion) {
        super(context, completion);
    }

    @Override
    public boolean K(Throwable cause) {
        return D(cause);
    }
}
