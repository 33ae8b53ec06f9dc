/*
 * Starts a loop worker through ProxyWorker on a real WorkManager and checks that it runs exactly
 * twice. The worker stays enabled while its run count is below two and asks for 200 ms between
 * runs. The test spins the main looper and real time until both runs are done and the unique work
 * has finished, then waits one more second to see no third run.
 */
package com.mc.gates.manager.worker

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import loop.ILoopWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProxyWorkerTest {
    /** Loops while it has run fewer than two times. */
    class TwiceWorker : ILoopWorker {
        /**
         * Increments runs and returns true, since the count is above zero after incrementing.
         */
        override suspend fun work() = runs.incrementAndGet() > 0
        override fun onWorkResult(ok: Boolean) {}
        override fun isLoopEnabled() = runs.get() < 2
        override fun nextLoopInterval(ok: Boolean) = 200L

        /**
         * Kept in the companion so every instance created from the class shares one count.
         */
        companion object { val runs = AtomicInteger() }
    }

    // WorkManager times delays by the wall clock and runs workers on its own threads
    private fun spin(ms: Long, until: () -> Boolean = { false }): Boolean {
        // The deadline is in nanoseconds: 30_000 ms becomes 30_000_000_000 ns.
        val end = System.nanoTime() + ms * 1_000_000
        while (!until() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // Checks the condition again, so a condition met just at the deadline still counts as
        // success.
        return until()
    }

    @Test
    fun loopWorkerRunsAgainWhileEnabledAndStops() {
        // Sets up the startup provider so that WorkManager is initialized before getInstance is
        // called.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // The unique work is looked up by the worker's class name.
        val states = { work.getWorkInfosForUniqueWork(TwiceWorker::class.java.name).get().map { it.state } }

        ProxyWorker.startWorker(TwiceWorker::class.java, 0)
        assertTrue(spin(30_000) { TwiceWorker.runs.get() == 2 && states().all { it.isFinished } })
        // One more second with no condition to stop early; the count must still be 2 afterwards.
        spin(1_000)
        assertEquals(2, TwiceWorker.runs.get())
    }
}
