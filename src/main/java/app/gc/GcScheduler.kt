/*
 * Runs PoolFilterStrategy on an ObservableSkuList after a delay, on a Handler bound to a worker
 * thread. schedule posts a task that fires after the requested delay plus one second. cancel
 * removes any pending task for the id. If no task is pending, cancel records the id instead, so a
 * schedule call that arrives after its cancel is dropped. Both methods lock pendingTasks, and that
 * lock guards both the task map and the removed-id cache.
 */
package app.gc

import pelretec.PoolFilterStrategy
import android.os.Handler
import app.log.LogConfig
import app.sku.ObservableSkuList
import com.mc.gates.ad_turbo.core.RitInfo
import androidx.collection.LruCache
import androidx.collection.SparseArrayCompat

class GcScheduler {

    /**
     * Bound to the worker thread's looper, so every GcTask runs on that thread, not on the
     * caller's.
     */
    private val handler = Handler(RitInfo.workerThread().looper)

    // 任务按 id 的 hashCode 存放
    private val pendingTasks = SparseArrayCompat<GcTask>(32)

    // 创建pool的过程和定时GC实际是亲密关系，尤其是时序上，需要保证对应Pool能得到GC，需要缓存起来，不过，缓存的size不会太大，因为它只会得到短暂保留，长时间没来处理的或丢弃
    private val removedIds = LruCache<String, Any>(32)

    /**
     * A recorded early cancel is used up once: its entry is removed and nothing is posted.
     * Example: cancel("a") with nothing pending, then schedule("a", p, 5000) posts nothing. A
     * second schedule("a", p, 5000) then fires after 6000 ms.
     */
    fun schedule(id: String, cachePool: ObservableSkuList, execAfterMills: Long) {
        LogConfig.withScope("inv:gc").debug("add", "[aid:$id], [DL:$execAfterMills]")

        synchronized(pendingTasks) {
            val finished = removedIds.get(id)

            if (null != finished) {
                removedIds.remove(id)

                LogConfig.withScope("inv:gc")
                    .debug("add", "[aid:$id], ignore, already removed.")

                return // 本次为非法调用，或，实际不需要被GC
            }

            val gcTask = GcTask(id, cachePool) // 无缓存，每次都构建

            // Keyed by id.hashCode(), so cancel with the same id finds this task; a task still
            // posted for the id is replaced.
            pendingTasks.get(id.hashCode())?.let { handler.removeCallbacks(it) }
            pendingTasks.put(id.hashCode(), gcTask)

            handler.postDelayed(gcTask, execAfterMills + 1000)// 给1s误差时间
        }
    }

    fun cancel(skuId: String) {
        LogConfig.withScope("inv:gc")
            .debug("remove", "[aid:$skuId]")

        synchronized(pendingTasks) {
            val targetTask = pendingTasks.get(skuId.hashCode())

            if (null != targetTask) {
                handler.removeCallbacks(targetTask)
                pendingTasks.remove(skuId.hashCode())
            } else {
                /**
                 * 存在得不到GC的场景: 即[schedule]GC前添加了某个pool的对应的GC任务，但此时，对应的pool再次被提供SKUA
                 * 所以，需要做[cancel]对应处理，使得亲密性透明; 如果schedule能保证时序在前，那其实是很容易实现的,而实际很难做到
                 */
                removedIds.put(skuId, this)
            }
        }
    }

    /**
     * [非PUBLIC]
     */
    private class GcTask : Runnable {

        private val pool: ObservableSkuList

        constructor(id: String, pool: ObservableSkuList) {
            this.pool = pool
        }

        override fun run() {
            val rit = RitInfo.currentRit()
            LogConfig.withScope("inv:gc")
                .debug(rit.toString(), "gc run")

            PoolFilterStrategy(rit, pool).run()
        }
    }

}
