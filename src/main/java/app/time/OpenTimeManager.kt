/*
 * Keeps two persistent anchor records, first start and first active, each cached in a field and
 * mirrored in OpenTimeStore. A ServerTimeClient supplies the last fetched server time, which is
 * projected forward with the boot clock. ensureFirstStart and ensureFirstActive create a record
 * only when none is stored, and requestServerTime later backfills a server time into records that
 * lack one. getActiveDuration turns the first-active record into elapsed milliseconds through
 * OpenTime.getElapsed.
 */
package app.time

import android.os.SystemClock
import com.mc.gates.ad_api.manager.time.work.ServerTimeWorker

class OpenTimeManager private constructor() {
    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first calls share
         * one instance.
         */
        private val lazyInstance: Lazy<OpenTimeManager> = lazy { OpenTimeManager() }
        fun getInstance(): OpenTimeManager {
            return lazyInstance.value
        }
    }

    /**
     * 存储的 启动时间记录
     */
    private var firstStartTime: OpenTime? = null

    /**
     * 存储的 存活时间记录
     */
    private var firstActiveTime: OpenTime? = null

    private val serverTimeSource by lazy { ServerTimeClient() }

    /**
     * 获取第一次启动的记录
     */
    fun getFirstStartTime(): OpenTime? {
        // Reloads from storage when nothing is cached or the cached record fails isValid. A stored
        // record that fails isValid is replaced by a fresh one and written back, while an absent
        // one leaves the field null.
        if (
            (firstStartTime == null || ! (firstStartTime!!.isValid()))
        ) {
            var time = OpenTimeStore.getOpenTime("key_first_start_at")
            if ((time != null && ! time.isValid())) {
                time = createOpenTime()
                OpenTimeStore.saveOpenTime(key = "key_first_start_at", t = time)
            }
            firstStartTime = time
        }
        return firstStartTime
    }

    /**
     * 保存第一次启动的记录, 以后都返回这次记录
     *
     * @param time 时间记录数据模型
     */
    private fun recordFirstStart(time: OpenTime?) {
        if (time == null) return
        // The first record wins: once the field is set, later calls are ignored, so recording
        // never overwrites.
        if (firstStartTime != null) return
        firstStartTime = time
        OpenTimeStore.saveOpenTime(key = "key_first_start_at", t = time)
    }

    /**
     * 获取第一次存活的记录
     */
    fun getFirstActiveTime(): OpenTime? {
        if (
            (firstActiveTime == null || ! (firstActiveTime!!.isValid()))
        ) {
            var time = OpenTimeStore.getOpenTime("key_first_active_at")
            if (time != null && ! time.isValid()) {
                time = createOpenTime()
                OpenTimeStore.saveOpenTime(key = "key_first_active_at", t = time)
            }
            firstActiveTime = time
        }
        return firstActiveTime
    }

    /**
     * 保存第一次存活的记录, 以后都返回这次记录
     *
     * @param time 时间记录数据模型
     */
    private fun recordFirstActive(time: OpenTime?) {
        if (time == null) return
        if (firstActiveTime != null) return
        firstActiveTime = time
        OpenTimeStore.saveOpenTime(key = "key_first_active_at", t = time)
    }

    /**
     * 获取创建一个记录数据模型
     *
     * @return OpenTime 返回能够计算时间的对象
     */
    fun createOpenTime(): OpenTime {
        val time = OpenTime()
        // This is 0 when no server time is cached, and requestServerTime fills it in later.
        time.serverTime = getCurrentServerTime()
        time.localTime = System.currentTimeMillis()
        time.startTime = SystemClock.elapsedRealtime()
        return time
    }

    /**
     * 获取当前服务器时间.
     *
     * @return Long 服务器时间(UTC), 单位毫秒. 如果返回 0 表示没有获取主服务器时间, 需要本地时间替代
     */
    fun getCurrentServerTime(): Long {
        val timeData = serverTimeSource.getCachedServerTime()
        if ((timeData == null || ! timeData.isValid())) return 0
        // serverTime + 自启动开始记录时间 到 当前的时间差值
        return timeData.serverTime + SystemClock.elapsedRealtime() - timeData.startTime
    }

    /**
     * 异步获取服务器时间并保存本地记录.
     *
     * @return Long 最新服务器时间(UTC), 单位毫秒. 如果失败返回 0
     */
    suspend fun requestServerTime(): Long {
        val serverTime = serverTimeSource.loadServerTime()
        if (serverTime > 0) {
            // 更新第一次启动纪录的服务器时间
            val time = getFirstStartTime()
            // Only records without a server time are backfilled, dated back by the boot-clock time
            // since they were created. Example: server 100000, boot clock now 30000, record
            // startTime 10000 gives 80000.
            if (time != null && time.serverTime <= 0) {
                time.serverTime = serverTime - (SystemClock.elapsedRealtime() - time.startTime)
                OpenTimeStore.saveOpenTime("key_first_start_at", t = time)
            }
            // 更新第一次存活纪录的服务器时间
            val activeTime = getFirstActiveTime()
            if (activeTime != null && activeTime.serverTime <= 0) {
                activeTime.serverTime =
                    serverTime - (SystemClock.elapsedRealtime() - activeTime.startTime)
                OpenTimeStore.saveOpenTime("key_first_active_at", t = activeTime)
            }
        }
        return serverTime
    }

    /**
     * Creates and persists a first-start record only when getFirstStartTime returns null, that is,
     * when storage holds none.
     */
    fun ensureFirstStart() {
        // 从存储中获取
        val time = getFirstStartTime() ?: run {
            // 记录第一次启动时间
            recordFirstStart(time = createOpenTime())
        }
    }

    /**
     * 确保 存活时间已经存在
     */
    fun ensureFirstActive(): Boolean {
        // 从存储中获取
        val activeTime = getFirstActiveTime() ?: run {
            // 记录第一次存活时间
            recordFirstActive(time = createOpenTime())
        }
        // Always reports true, whether the record was found or just created.
        return true
    }

    /**
     * Makes sure the first-start record exists, then has the worker fetch the server time when none is
     * cached or the cached one was taken before the last boot.
     */
    fun timelyDelay() {
        ensureFirstStart()
        val cached = serverTimeSource.getCachedServerTime()
        // The boot clock restarts at boot, so a startTime above its current reading makes the
        // projection in getCurrentServerTime meaningless.
        if (cached == null || cached.serverTime <= 0 || cached.startTime > SystemClock.elapsedRealtime()) {
            ServerTimeWorker.enqueueWithDelay(0L)
        }
    }

    /**
     * 获取存活时间, 单位毫秒.
     *
     * @return Long 返回使用时间
     */
    fun getActiveDuration(): Long {
        // Returns 0 when no first-active record exists.
        return getFirstActiveTime()?.getElapsed() ?: 0
    }
}
