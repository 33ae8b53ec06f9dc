/*
 * Keeps a persisted show sequence per ad type alongside an in-memory count of shows since the
 * object was first used. nextShowSequence fetches or creates the cached helper for the type, which
 * bumps the stored sequence under a lock and pairs it with its own session count.
 */
package ad.state

import storage.Database
import storage.DatabaseManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object AdShowCounter {

    private val store: Database by lazy {
        DatabaseManager.instance.open("gates:adast")
    }

    private class AdShowHelper(private val adType: String) {
        private val useqKey = "$adType:show:useq"
        private val counter = AtomicInteger()

        fun readUseq(): Int = synchronized(useqKey) { AdShowCounter.readInt(useqKey) }

        /**
         * Read, increment and write share one lock, so concurrent calls get distinct stored
         * values; on an empty store the first call returns (1, 1).
         */
        fun nextShow(): Pair<Int, Int> = synchronized(useqKey) {
            val newUseq = readUseq() + 1
            writeUseq(newUseq)
            Pair(newUseq, counter.incrementAndGet())
        }

        fun writeUseq(v: Int) {
            synchronized(useqKey) { AdShowCounter.writeInt(useqKey, v) }
        }
    }

    private val helperCache = ConcurrentHashMap<String, AdShowHelper>()
    private fun getHelper(adType: String): AdShowHelper {
        val cache = helperCache
        var h = cache[adType]
        if (h == null) synchronized(cache) {
            h = cache[adType]
            if (h == null) {
                h = AdShowHelper(adType)
                cache[adType] = h
            }
        }
        return h!!
    }
    fun nextShowSequence(adType: String) = getHelper(adType).nextShow()

    private fun readInt(key: String): Int = store.getInt(key, 0)

    private fun writeInt(key: String, value: Int): Int {
        store.putInt(key, value); return value
    }
}
