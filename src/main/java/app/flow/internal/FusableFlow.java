/*
 * Declares a flow that can be fused with a coroutine context, a buffer capacity and an overflow
 * policy, plus a static helper that swaps in default arguments chosen by a bit mask before calling
 * fuse on the flow. The helper refuses a non-null final argument by throwing.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;

public interface FusableFlow<T> extends kotlinx.coroutines.flow.Flow<T> {

    kotlinx.coroutines.flow.Flow<T> fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    final class DefaultImpls {

        // Each bit set in mask replaces the matching argument with its default value.
        public static kotlinx.coroutines.flow.Flow fuse(FusableFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object o) {
            if (o != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            // Example: mask 6 keeps the given context but uses capacity -3 and
            // BufferOverflow.SUSPEND, while mask 0 passes all three arguments through unchanged.
            if ((mask & 1) != 0) {
                context = EmptyCoroutineContext.INSTANCE;
            }
            if ((mask & 2) != 0) {
                capacity = -3;
            }
            if ((mask & 4) != 0) {
                onBufferOverflow = BufferOverflow.SUSPEND;
            }
            return flow.fuse(context, capacity, onBufferOverflow);
        }
    }
}
