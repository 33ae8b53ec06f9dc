/*
 * Provides a ScopeCoroutine whose childCancelled hands the child's cause to cancelImpl, so a
 * failing child cancels this coroutine too and that call's result is returned.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class CancelAwareContinuation<T> extends ScopeCoroutine<T> {
    public CancelAwareContinuation(CoroutineContext context, Continuation<? super T> completion) {
        super(context, completion);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
