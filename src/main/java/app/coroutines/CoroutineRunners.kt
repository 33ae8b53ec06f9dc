/*
 * Starts suspend blocks directly on the caller's thread instead of dispatching them, using kotlinx
 * internals, which is why the visibility checks are suppressed. runCoroutine delivers the block's
 * result or exception to a completion continuation. The two startUndispatched helpers run a block
 * as a ScopeCoroutine and return either its value at once or COROUTINE_SUSPENDED. The second
 * helper does not rethrow a timeout raised for its own coroutine.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Starts the block in the current thread without dispatching it first.
fun <R, T> runCoroutine(
    block: suspend R.() -> T,
    r: R,
    completion: Continuation<T>
) {
    // Lets debug probes track the coroutine; the continuation returned here is the one that gets
    // resumed.
    val actual = probeCoroutineCreated(completion)
    var result: Any?
    try {
        val context = completion.context
        // Installs the completion's thread context for the length of the call. The finally block
        // restores it even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            result = (block as Function2<R, Continuation<T>, Any?>).invoke(r, actual)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actual.resumeWithException(e)
        return
    }
    // When the block suspended, it will resume actual itself later, so nothing is resumed here.
    if (result !== COROUTINE_SUSPENDED) {
        actual.resume(result as T)
    }
}

internal fun <T, R> startUndispatchedOrReturn(
    shadow: ScopeCoroutine<T>,
    r: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(r, shadow)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED)
        COROUTINE_SUSPENDED
    else {
        // Hands the result to the scope coroutine. If its children are still running, it waits for
        // them and the caller sees COROUTINE_SUSPENDED.
        val state = shadow.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else when (state) {
            is CompletedExceptionally -> {
                val cause = state.cause
                // Rethrows the failure, with its stack trace recovered against the caller's
                // continuation.
                throw recoverStackTrace(cause, shadow.uCont)
            }
            else -> state.unboxState()
        }
    }
}

internal fun <T, R> startUndispatchedOrReturnIgnoreException(
    shadow: ScopeCoroutine<T>,
    r: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(r, shadow)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = shadow.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state !is CompletedExceptionally) return state.unboxState()
    val cause = state.cause
    // A timeout raised for this very coroutine is not rethrown; the block's own result is used instead.
    if (cause !is TimeoutCancellationException || cause.coroutine !== shadow) {
        throw recoverStackTrace(cause, shadow.uCont)
    }
    // An exception thrown by the block itself is still rethrown. Otherwise a timeout on this
    // coroutine yields the value the block returned.
    if (result is CompletedExceptionally) {
        throw recoverStackTrace(result.cause, shadow.uCont)
    }
    return result
}
