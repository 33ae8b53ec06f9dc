/*
 * Persists per-sid counters (failures, requests, successes, an hourly success count and the last
 * success time) in one database. Each counter is stored under the sid joined with a fixed suffix.
 * SidEntry is a per-sid handle whose increments read the stored value, write it plus one and
 * return the value from before the bump. recordSuccess also rolls the hourly counter and stamps
 * the success time. Entries and joined keys are cached in maps that are never cleared.
 */
package ad.state

import storage.Database
import storage.DatabaseManager

object SidStats {

    private val store: Database by lazy {
        DatabaseManager.instance.open("gates:sidst")
    }

    class SidEntry(private val sid: String) {

        /**
         * Counts only the successes recorded through this instance; until there is one,
         * getHourlySuccessCount reports 0 whatever is stored.
         */
        private var hitCount = 0

        fun getFailCount(): Int = SidStats.getFailCount(sid)

        fun getSuccessTime(): Long = SidStats.getSuccessTime(sid)

        fun getRequestCount(): Int = SidStats.getRequestCount(sid)

        fun getSuccessCount(): Int = SidStats.getSuccessCount(sid)

        /**
         * resetIfNewHour runs first and zeroes the stored hourly count when the last success falls
         * in another hour, even while hitCount is 0.
         */
        fun getHourlySuccessCount(): Int {
            resetIfNewHour()
            return if (hitCount == 0) 0 else SidStats.getHourlySuccessCount(sid)
        }

        /**
         * Returns the count from before the increment: a stored 3 becomes 4, and 3 is returned.
         */
        fun incrementFailCount(): Int {
            val count = getFailCount()
            setFailCount(count + 1)
            return count
        }

        fun bumpHourlyFromRequest(): Int {
            val count = getRequestCount()
            setRequestCount(count + 1)
            return count
        }

        fun recordSuccess(): Int {
            hitCount++
            val count = getSuccessCount()
            setSuccessCount(count + 1)
            rollHourlyCounter()
            return count
        }

        private fun rollHourlyCounter() {
            val lastTime = getSuccessTime()
            // A success time below 1000 ms, which includes the default 0 for a sid that never
            // succeeded, starts the hourly count at 1.
            if (lastTime < 1000L) {
                setHourlySuccessCount(1)
            } else if (resetIfNewHour()) {
                setHourlySuccessCount(1)
            } else {
                setHourlySuccessCount(SidStats.getHourlySuccessCount(sid) + 1)
            }
            // Stamped after the hour check, which compares the earlier success time with now.
            setSuccessTime(System.currentTimeMillis())
        }

        private fun resetIfNewHour(): Boolean {
            val lastTime = java.util.Calendar.getInstance().apply { timeInMillis = getSuccessTime() }
            val now = java.util.Calendar.getInstance()
            // For example, a last success at 10:15 and now 10:50 on the same day keep the count,
            // while 11:05 zeroes it and returns true.
            val sameHour = now.get(java.util.Calendar.DAY_OF_YEAR) == lastTime.get(java.util.Calendar.DAY_OF_YEAR) &&
                    now.get(java.util.Calendar.HOUR_OF_DAY) == lastTime.get(java.util.Calendar.HOUR_OF_DAY)
            if (sameHour) return false
            setHourlySuccessCount(0)
            return true
        }

        fun setFailCount(v: Int) = SidStats.setFailCount(sid, v)
        fun setSuccessTime(v: Long) = SidStats.setSuccessTime(sid, v)
        fun setRequestCount(v: Int) = SidStats.setRequestCount(sid, v)
        fun setSuccessCount(v: Int) = SidStats.setSuccessCount(sid, v)
        fun setHourlySuccessCount(v: Int) = SidStats.setHourlySuccessCount(sid, v)
    }

    /**
     * Joined keys are reused by their two parts and are never evicted.
     */
    private val keyCache = HashMap<Pair<String, String>, String>(128)

    private val entryCache = HashMap<String, SidEntry>(64)

    /**
     * Reusing the cached entry keeps its hitCount across calls; a fresh entry would start at 0 and
     * report an hourly count of 0.
     */
    fun getEntry(sid: String): SidEntry {
        val cache = entryCache
        var entry = cache[sid]
        if (entry == null) {
            entry = SidEntry(sid)
            cache[sid] = entry
        }
        return entry
    }

    // Caches concatenated keys by their two parts
    private fun joinKey(left: String, right: String): String {
        // For example, left "a" and right ":req" are cached under ("a", ":req") as "a:req".
        val parts = left to right
        val cache = keyCache
        var k = cache[parts]
        if (k == null) {
            k = left + right
            cache[parts] = k
        }
        return k
    }

    fun getFailCount(sid: String): Int {
        return store.getInt(joinKey(sid, ":fail1"), 0)
    }

    fun setFailCount(sid: String, v: Int) {
        store.putInt(joinKey(sid, ":fail1"), v)
    }

    fun getSuccessTime(sid: String): Long {
        return store.getLong(joinKey(sid, ":sucAt"), 0)
    }

    fun setSuccessTime(sid: String, v: Long) {
        store.putLong(joinKey(sid, ":sucAt"), v)
    }

    fun getRequestCount(sid: String): Int {
        return store.getInt(joinKey(sid, ":req"), 0)
    }

    fun setRequestCount(sid: String, v: Int) {
        store.putInt(joinKey(sid, ":req"), v)
    }

    fun getSuccessCount(sid: String): Int {
        return store.getInt(joinKey(sid, ":suc"), 0)
    }

    fun setSuccessCount(sid: String, v: Int) {
        store.putInt(joinKey(sid, ":suc"), v)
    }

    fun getHourlySuccessCount(sid: String): Int {
        return store.getInt(joinKey(sid, ":suc:h"), 0)
    }

    fun setHourlySuccessCount(sid: String, v: Int) {
        store.putInt(joinKey(sid, ":suc:h"), v)
    }
}
