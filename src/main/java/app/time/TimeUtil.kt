/*
 * Compares year and day-of-year in the default time zone. For example, 23:59 yesterday and 00:01
 * today differ, so the check returns false.
 */
package app.time

import java.util.Calendar

object TimeUtil {
    /** Whether [ts] falls in the current day; second is now, the stamp to store next. */
    fun check(ts: Long): Pair<Boolean, Calendar> {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = ts }
        val today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
        return today to now
    }
}
