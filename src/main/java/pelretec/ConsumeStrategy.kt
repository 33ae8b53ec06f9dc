package pelretec

import runtime.AdContext
import com.mc.gates.ad_turbo.core.GatesRuntime
import adsku.Sku2
import kotlinx.coroutines.launch
import app.log.Logger
import app.sku.ConsumeCallback
import app.sku.ObservableSkuList
import app.flows.AtomicFlag

/**
 * 监听一个SkuList上的变化，并根据当前具体广告类型进行筛选，完成消费/展示等业务操作
 */
abstract class ConsumeStrategy(ctx: AdContext) : StrategyBase(ctx), ConsumeCallback {

    /**
     * Set only by run(); until then scheduleConsume and cancelConsume do nothing.
     */
    private var cachePool: ObservableSkuList? = null

    /**
     * 标记当前是否已注册监听
     */
    private val mutex = AtomicFlag()

    // 返回需要处理的SkuList
    abstract fun getPool(): ObservableSkuList?

    // 根据当前广告类型筛选符合条件的SkuList
    abstract fun filterList(list: List<Sku2>): List<Sku2>

    // 消费逻辑
    abstract fun consume(filtered: List<Sku2>)

    protected open fun onConsumed() {}

    protected open fun loadList(source: ObservableSkuList): List<Sku2> = source.skus

    fun scheduleConsume() {
        val pool = cachePool
        if (pool == null) return
        // Only the call that sets the flag adds the listener and fires onConsumed, so it is never
        // added twice.
        if (mutex.trySet()) {
            pool.addListener(this)
            onConsumed()
        }
    }

    fun cancelConsume() {
        val pool = cachePool
        if (pool == null) return
        if (mutex.tryUnset()) {
            pool.removeListener(this)
        }
    }

    open fun run() {
        val pool = getPool()
        if (pool == null) {
            Logger.withScope("consume").tag().warn("$context; unknown cache pool")
            return
        }
        cachePool = pool
        scheduleConsume()
    }

    override fun onReady(source: ObservableSkuList): Boolean {
        // 暂存SkuList
        val list = try {
            loadList(source)
        } catch (e: Exception) {
            Logger.withScope("consume").tag("").error("$context; prepare list error", e)
            emptyList()
        }
        // Returns false without clearing the flag, so scheduleConsume stays a no-op.
        if (list.isEmpty()) {
            Logger.withScope("consume").tag("").warn("$context; notify ready but source is empty??")
            return false
        }

        // 筛选符合处理条件的SkuList
        val filteredList = try {
            filterList(list)
        } catch (e: Exception) {
            Logger.withScope("consume").tag("").error("$context; filter list error", e)
            emptyList()
        }

        // 将该list从原始池子中移除
        try {
            // A removal failure stops at that sku, yet every filtered sku is still consumed.
            filteredList.forEach { source.removeSku(it) }
        } catch (e: Exception) {
            Logger.withScope("consume").tag("").error("$context; remove sku from filtered list error", e)
        }

        // 在协程中重置标记并消费
        GatesRuntime.scope.launch {
            // Clearing the flag lets a later scheduleConsume register again; the listener is not
            // removed here.
            mutex.tryUnset()
            consume(filteredList)
        }
        return true
    }
}
