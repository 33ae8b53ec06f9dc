/*
 * Coroutine dispatcher backed by an Android Handler: each dispatched block is posted to the
 * handler's queue, and delay() resumes through a delayed post.
 */
package app.scheduler

import android.os.Handler
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/** Runs coroutines on the handler's thread; delays are posted to it. */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class HandlerContext(private val handler: Handler) : HandlerDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // resumeUndispatched resumes the continuation right inside the posted runnable, so no
        // second post is needed.
        val resume = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        handler.postDelayed(resume, timeMillis)
        // Cancelling the delay removes the pending post, so a cancelled continuation is not
        // resumed by it.
        continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
    }
}
