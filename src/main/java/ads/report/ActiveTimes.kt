/*
 * Reads stored counters from a Database under three keys derived from one base key. getTodayCount
 * checks the stored last time with TimeUtil.check, and when the first flag of that check is false
 * it writes 0 to the daily key and returns 0.
 */
package ads.report

import app.time.TimeUtil
import storage.Database

// 辅助类用于表示出现次数的键
class ActiveTimes(private val key: String, private val db: Database) {
    /**
     * With base key ipu:app this gives ipu:app:total, and the daily and last keys follow the same
     * pattern.
     */
    private val totalKey = key + ":total"
    private val dailyKey = key + ":daily"
    private val lastKey = key + ":last"

    fun getDailyCount(): Int {
        return db.getInt(dailyKey, 0)
    }

    fun getLastTime(): Long {
        return db.getLong(lastKey, 0)
    }

    fun getTodayCount(): Int {
        val isSameDay = isSameDay(getLastTime())
        val count = if (isSameDay) getDailyCount() else 0
        if (!isSameDay) {
            setDailyCount(0)
        }
        return count
    }

    private fun isSameDay(then: Long): Boolean {
        return TimeUtil.check(then).first;
    }

    fun getTotalCount(): Int {
        return db.getInt(totalKey, 0)
    }

    private fun setDailyCount(count: Int) {
        db.putInt(dailyKey, count)
    }
}
