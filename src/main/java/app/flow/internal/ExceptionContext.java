/*
 * Wraps a coroutine context together with a Throwable; lookups, folding, key removal and combining
 * all go to the wrapped context, so the exception is reachable only through the public field.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** A context that carries an exception and hands every operation to another context. */
public final class ExceptionContext implements CoroutineContext {

    private final CoroutineContext delegate;

    public final Throwable exception;

    public ExceptionContext(Throwable exception, CoroutineContext delegate) {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        return delegate.minusKey(key);
    }

    /**
     * Returns the delegate's combined context rather than a new wrapper, so the result no longer
     * carries the exception; minusKey behaves the same way.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }
}
