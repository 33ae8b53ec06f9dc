/*
 * Decides which values it accepts and lists the continuations found under a node.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

public abstract class ChildSource<F> {

    public abstract boolean accepts(F value);

    public abstract Continuation[] childrenOf(Object node);
}
