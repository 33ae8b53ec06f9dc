/*
 * Runs SuspendTask work on a fixed number of processor coroutines that all read one bounded
 * channel, in a scope made from the app scope's context plus this pool's own SupervisorJob. start
 * creates the channel and launches the processors, and stop cancels the channel, which ends their
 * loops. submit and submitStrict send work only while the supervisor is active and a channel
 * exists, so work sent before start or after stop is dropped with a warning. The generation and
 * executed counters, together with activeGate, let reset stop the pool once every sent work has
 * run.
 */
package ad.load.worker

import app.flows.AtomicFlag
import app.flows.SuspendTask
import app.log.LogConfig
import com.mc.gates.ad_turbo.core.AppScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class WorkPool(

    private val tag: String,
    private val workerCount: Int
) {

    /**
     * Null whenever the pool is stopped; start checks it, so calling start twice launches no extra
     * processors.
     */
    private var channel: Channel<SuspendTask>? = null

    private val supervisor = SupervisorJob()

    val scope = CoroutineScope(AppScope.INSTANCE.getScopeContext() + supervisor)

    private val logger = LogConfig.withScope("workpool").getTaggedLogger()

    private val generation = AtomicInteger()

    private val executed = AtomicInteger()

    private val activeGate = AtomicFlag()

    @Suppress("EXPERIMENTAL_API_USAGE")
    @Synchronized
    fun start() {
        if (channel != null) return
        val worker = workerCount
        // The buffer holds twice the worker count, so with 3 workers up to 6 works wait before
        // send suspends.
        val w = Channel<SuspendTask>(worker * 2)
        channel = w
        (1..worker).forEach {
            launchProcessor(scope, it, w)
        }
        logger.debug("$tag; pool started [worker: $worker]")
    }

    @Synchronized
    fun stop() {
        channel?.let {
            // Cancelling discards any buffered work and ends each processor's receive loop.
            it.cancel()
            channel = null
            logger.debug("$tag; pool stopped")
        }
    }

    fun reset() {
        activeGate.trySet()
        // Stops at once if every submitted work has already run; otherwise the processor finishing
        // the last one does it.
        restartIfCurrent(executed.get())
    }

    // Once the gate is set, stops the pool when every submitted work has been executed.
    private fun restartIfCurrent(received: Int) {
        // executed counts every work run, and generation every work sent, by submit or submitStrict.
        if (activeGate.isSet() && received == generation.get()) stop()
    }

    private fun launchProcessor(scope: CoroutineScope, i: Int, w: ReceiveChannel<SuspendTask>) {
        scope.launch {
            for (work in w) {
                val status = "---- $tag; #$i;"
                logger.debug("$status run work [$work]")
                work.run()
                // For example, after reset with generation at 2, the second finished work brings
                // executed to 2 and the pool stops.
                val completed = executed.incrementAndGet()
                restartIfCurrent(completed)
            }
            logger.debug("---- $tag; #$i; finish work")
        }
    }

    fun submit(runnable: SuspendTask) {
        if (!supervisor.isActive) {
            logger.warn("$tag; pool is not active")
            return
        }
        // The caller returns at once; the channel is read later inside the launched coroutine, so
        // a stop in between drops the work.
        scope.launch {
            logger.debug("$tag; on submit")
            val ch = channel
            if (ch == null) {
                logger.warn("$tag; can't submit on a stop pool")
                return@launch
            }
            generation.incrementAndGet()
            ch.send(runnable)
            logger.debug("$tag; submitted")
        }
    }

    /**
     * Unlike submit, this suspends the caller until the channel accepts the work, which waits
     * while the buffer is full.
     */
    suspend fun submitStrict(runnable: SuspendTask) {
        if (!supervisor.isActive) {
            logger.warn("$tag; pool is not active")
            return
        }
        logger.debug("$tag; on submit [$runnable]")
        val ch = channel
        if (ch == null) {
            logger.warn("$tag; can't submit on a stop pool")
            return
        }
        // Counted before send, so a processor that runs the work at once already sees it.
        generation.incrementAndGet()
        ch.send(runnable)
        logger.debug("$tag; submitted [$runnable]")
    }

}
