/*
 * Fetches a server time from the HTTP Date header of a randomly picked host. The last successful
 * result is kept in memory and under one OpenTimeStore key. Each result is stored as an OpenTime
 * that also notes the wall clock and boot clock at receipt, which OpenTimeManager uses to project
 * the server time forward.
 */
package app.time

import android.os.SystemClock

import app.log.LogConfig
import app.settings.Hosts

import java.net.HttpURLConnection
import java.net.URL

import kotlin.random.Random

class ServerTimeClient {
    private val serverUrls = arrayListOf<String>(
        "http://www.ntsc.ac.cn",
        "https://www.baidu.com/",
        "https://www.zhihu.com/",
        "https://www.taobao.com/",
        "https://m.pinduoduo.com/",
        "https://www.bilibili.com/",
        "https://www.qq.com/",
        "https://www.toutiao.com/",
        "https://www.jianshu.com/",
    )
    private var cachedServerTime: OpenTime? = null

    companion object
    private fun pickServerUrl(): String {
        return serverUrls.random(Random.Default)
    }

    /**
     * connection.date is the response Date header in epoch milliseconds, or 0 when the header is
     * absent. Network errors throw and are caught in loadServerTime.
     */
    private fun fetchServerTime(): Long {
        val serverUrl = pickServerUrl()
        LogConfig.debug("ServerTimeImpl", "requestServerTime: url:$serverUrl")
        val connection = URL(Hosts.resolve(serverUrl)).openConnection()
        if (connection is HttpURLConnection) {
            connection.requestMethod = "GET"
        }
        // 设置超时时间为3秒
        connection.readTimeout = 3000
        connection.connectTimeout = 3000
        connection.connect()
        return connection.date
    }

    fun getCachedServerTime(): OpenTime? {
        // Only a non-null result is kept, so while storage holds no record, every call reads
        // storage again.
        if (cachedServerTime == null) {
            cachedServerTime = OpenTimeStore.getOpenTime(key = "key_last_server_at")
        }
        return cachedServerTime
    }

    suspend fun loadServerTime(): Long {
        var serverTime = 0L
        try {
            // 请求在线时间
            serverTime = fetchServerTime()
            val timeData = OpenTime()
            timeData.serverTime = serverTime
            timeData.localTime = System.currentTimeMillis()
            timeData.startTime = SystemClock.elapsedRealtime()
            cacheServerTime(time = timeData)
        } catch (e: Exception) {
            e.printStackTrace()
            serverTime = 0L
        }
        return serverTime
    }

    private fun cacheServerTime(time: OpenTime?) {
        if (time == null) return
        cachedServerTime = time
        OpenTimeStore.saveOpenTime("key_last_server_at", t = time)
    }
}
