/*
 * Supplies an activation timestamp. It prefers the server-recorded activation time, kept in
 * DatabaseManager in seconds and converted to milliseconds, and otherwise uses the wall-clock time
 * of OpenTimeManager's first-active record. Install count and install code are exposed as
 * properties that read or write DatabaseManager on every access.
 */
package app.time

import app.log.LogConfig

import storage.DatabaseManager

import kotlin.math.abs

object TimeProvider {

    private var cachedServerTime: Long = 0L

    var storedActiveAt: Long
        get() = DatabaseManager.instance.getLong("time:active:srv:utc", 0L)
        set(value) {
            DatabaseManager.instance.putLong("time:active:srv:utc", value)
        }

    var storedInstallCount: Int
        get() = DatabaseManager.instance.getInt("count:install:srv", 0)
        set(value) {
            DatabaseManager.instance.putInt("count:install:srv", value)
        }

    var storedInstallCode: String
        get() = DatabaseManager.instance.getString("txt:install:code", "")
        set(value) {
            DatabaseManager.instance.putString("txt:install:code", value)
        }

    fun getDrift(): Long {
        // This is the distance from now to the activation time: now 10000 and activation 4000 give
        // 6000. With no activation time at all, it equals the current time.
        return abs(System.currentTimeMillis() - getTime())
    }

    private val timeLogger get() = LogConfig.withScope("time")

    fun getTime(): Long {
        val timeByServer = getTimeByServer()
        var time: Long
        if (timeByServer > 0) {
            timeLogger.info("act", "server time [$timeByServer]")
            time = timeByServer
        } else {
            timeLogger.info("act", "local time [${getLocalOpenTime()}]")
            time = getLocalOpenTime()
        }
        return time
    }

    private fun getLocalOpenTime(): Long {
        val activeTime = OpenTimeManager.getInstance().getFirstActiveTime()
        return activeTime?.localTime ?: 0L
    }

    /**
     * 获取服务器记录的激活时间(UTC), 单位毫秒.
     *
     * @return 没有记录时返回 0
     */
    fun getTimeByServer(): Long {
        // Only a positive value is cached, so while no server activation time is stored, every
        // call reads storage again.
        if (cachedServerTime <= 0) {
            synchronized(this) {
                cachedServerTime = getServerOffset()
            }
        }
        return cachedServerTime.coerceAtLeast(0L)
    }

    fun getServerOffset(): Long {
        // storedActiveAt holds seconds, so 5 becomes 5000 ms. Zero or negative stored values yield
        // 0.
        val serverMillis = storedActiveAt * 1000L
        if (serverMillis <= 0L) return 0L

        // Epoch milliseconds (UTC), as System.currentTimeMillis and the local record are.
        return serverMillis
    }
}
