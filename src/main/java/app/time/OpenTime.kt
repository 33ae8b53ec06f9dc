/*
 * Records one moment on up to three clocks (server time, local wall clock, boot clock) and
 * measures how much time has passed since it. getElapsed prefers the server clock, reading the
 * current value from the OpenTimeManager singleton, and uses the wall clock only when isValid
 * accepts the record. The fields are public vars so OpenTimeManager and OpenTimeStore can fill
 * them after construction.
 */
package app.time

import android.os.SystemClock

import app.log.LogConfig

import kotlin.math.abs

class OpenTime(
    private val strict:Boolean = false
) {
    var serverTime: Long = 0
    var localTime: Long = 0
    var startTime: Long = 0

    /**
     * 检查时间是否可用.
     *
     * 检查系统本地的时间是否和记录的时间一致, 如果不一致, 表示系统本地的时间已经被修改了, 接下来的返回结果会出现问题
     *
     * @return Boolean 返回时间是否可用. ture 可用, false 不可用
     */
    fun isValid(): Boolean {
        // Only strict records are checked. The strict flag can only be set through the
        // constructor, and the records built in these files use the default.
        if (! this.strict) return true
        if (serverTime > 0) return true
        val timeInterval = System.currentTimeMillis() - localTime
        val startInterval = SystemClock.elapsedRealtime() - startTime
        LogConfig.debug("OpenTime", "check: timeInterval:$timeInterval startInterval:$startInterval")
        // 本地时钟与开机时钟的偏差达到 90 秒, 认为系统时间被修改
        if (abs(timeInterval - startInterval) >= 90000L) return false
        return true
    }

    /**
     * 计算使用时间.
     *
     * 优先使用服务器的时间, 其次使用系统本地的时间
     *
     * 如果服务器和系统的时间都没有记录, 返回的结果是不对的, 取的值为 0
     *
     * @return Long 返回毫秒表示的使用时间
     */
    fun getElapsed(): Long {
        val mgr = OpenTimeManager.getInstance()
        val currentServerTimeMs = mgr.getCurrentServerTime()

        // When no server time is cached, the current value is 0 and this test fails, because
        // serverTime must be at least 1. Example: record 1000 and current 4000 give 3000.
        if (
            serverTime >= 1
            && serverTime < currentServerTimeMs
        ) {
            return abs(currentServerTimeMs - serverTime)
        }
        return if (isValid()) {
            // abs keeps the result non-negative even if the wall clock now reads earlier than
            // localTime.
            abs(System.currentTimeMillis() - localTime)
        } else {
            0
        }
    }

    override fun toString(): String {
        return "OpenTime(strict=$strict, serverTime=$serverTime, localTime=$localTime, startTime=$startTime)"
    }

    companion object
}
