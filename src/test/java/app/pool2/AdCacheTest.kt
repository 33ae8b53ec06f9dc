/*
 * Stocks cache pools with timed skus and checks two behaviours. The expiry schedule, run on the
 * runtime thread, must drop only the overdue sku and report reason "timeout" to its listener.
 * getSkuList must return a copy that later additions leave unchanged.
 */
package app.pool2

import ads2.NoOpSkuListener
import ads2.TimedAdSku
import ads3.PlaceholderAd
import adsku.Sku2
import android.os.Looper
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.core.GatesRuntime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J27: the expiry GC drops the sku whose cache time ran out, and only that one. */
@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    @Test
    fun expiryGcDropsOverdueSkuOnly() {
        val dropped = mutableListOf<String>()
        // Builds a sku with the given overdue time and a listener that records "id:reason" for
        // every drop.
        fun sku(id: String, overdueMs: Long) = TimedAdSku(PlaceholderAd("1", "video", "pos"), AdStrategy(1), id).apply {
            setOverdueMillis(overdueMs)
            replaceCallback(object : NoOpSkuListener() {
                override fun onDropped(sku: Sku2, reason: String) { dropped += "${sku.getSkuId()}:$reason" }
            })
        }
        val pool = CacheManager.poolProvider.getPool("video_wf")
        val old = sku("a1", 5000)
        pool.addSku(old)
        pool.addSku(sku("a2", 60000))
        // Only a1 is scheduled, with a 5000 ms delay; a2 with 60000 ms gets no schedule in this
        // test.
        CacheManager.poolProvider.statsRecorder.schedule(old.getSkuId(), pool, 5000)

        // Moving the runtime looper 7000 ms ahead passes the 5000 ms deadline; the main looper is
        // then idled so that work posted there runs too.
        shadowOf(GatesRuntime.thread.looper).idleFor(Duration.ofMillis(7000))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("a1:timeout"), dropped)
        // The pool must still hold a2, so the expiry removed only the scheduled sku.
        assertEquals(listOf("a2"), pool.getSkuList().map { it.getSkuId() })
    }

    @Test
    fun skuListIsASnapshotThatLaterStockingLeavesAlone() {
        val pool = CacheManager.poolProvider.getPool("video_snap")
        pool.addSku(TimedAdSku(PlaceholderAd("1", "video", "pos"), AdStrategy(1), "b1"))
        val list = pool.getSkuList()
        pool.addSku(TimedAdSku(PlaceholderAd("1", "video", "pos"), AdStrategy(1), "b2"))
        // b2 is absent from the list taken before it was added, so the list is a snapshot rather
        // than a live view.
        assertEquals(listOf("b1"), list.map { it.getSkuId() })
    }
}
