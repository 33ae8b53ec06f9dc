/*
 * Holds one shared, zero-length Continuation array that callers can reuse.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

public final class EmptyArrays {

    public final static Continuation[] EMPTY = new Continuation[0];
}
