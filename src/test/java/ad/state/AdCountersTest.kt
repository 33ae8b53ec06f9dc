/*
 * Checks two shared counters. Concurrent calls for one ad type must each get their own show
 * sequence number. A success recorded in a later hour than the stored success time must restart
 * the hourly count.
 */
package ad.state

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** J23/J25: the stored show sequence of an ad type and the success counters of a sid. */
@RunWith(RobolectricTestRunner::class)
class AdCountersTest {
    @Test
    fun showsOfOneTypeOnSeveralThreadsEachGetTheirOwnSequence() {
        val seqs = Collections.synchronizedList(mutableListOf<Int>())
        // Four threads of 25 calls give 100 numbers, and sorted they must be exactly 1 to 100, so
        // none repeats or is skipped.
        val threads = List(4) { Thread { repeat(25) { seqs += AdShowCounter.nextShowSequence("plaque").first } } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals((1..100).toList(), seqs.sorted())
    }

    @Test
    fun aSuccessInANewHourRestartsTheHourlyCount() {
        // Two hours back puts the stored success in an earlier hour, so the five stale successes
        // must drop to one.
        SidStats.setSuccessTime("u9101", System.currentTimeMillis() - 2 * 3_600_000L)
        SidStats.setHourlySuccessCount("u9101", 5)
        SidStats.getEntry("u9101").recordSuccess()
        assertEquals(1, SidStats.getHourlySuccessCount("u9101"))
    }
}
