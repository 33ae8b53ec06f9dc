/*
 * Holds error callbacks for flow collection: each passes a throwable to the registered handler, or
 * logs it when no handler is set, and the variants differ in how they treat cancellations.
 */
package app.flows

import android.util.Log
import callback.Callback
import java.util.concurrent.CancellationException

object FlowPlugins {
    private var errorHandler: Callback<Throwable>? = null

    val onErrorStub: suspend (Throwable) -> Unit = {
        errorHandler?.accept(it)
            ?: Log.w("gates:err", "unhandled error", it);
        Unit
    }

    /**
     * Without a handler, a cancellation is dropped silently and any other error is logged as a
     * warning.
     */
    val ON_ERROR_IGNORE_CANCEL: suspend (Throwable) -> Unit = {
        errorHandler?.accept(it)
            ?: if (it !is CancellationException)
                Log.w("gates:err", "unhandled error", it)
            else Unit
        Unit
    }

    /**
     * Without a handler, a cancellation gets a debug line with its message instead of a warning.
     */
    val ON_ERROR_LITE_CANCEL: suspend (Throwable) -> Unit = {
        errorHandler?.accept(it)
            ?: if (it !is CancellationException)
                Log.w("gates:err", "unhandled error", it)
            else Log.d("gates:err", "unhandled cancel,: ${it.message}");
        Unit
    }
}
