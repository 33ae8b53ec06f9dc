package app.strategy2

import app.error.ApiErrorException
import app.error.ApiException
import app.pool2.CacheManager
import app.sku.ObservableSkuList
import app.strategy.StrategyRegistry
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.strategyContext
import com.mc.gates.ad_turbo.core.asAdStrategy
import runtime.AdContext
import loader.MixLoader

class StrategyCache private constructor() {

    companion object {
        /**
         * The lazy delegate is synchronized by default, so one instance is shared across threads.
         */
        val instance: StrategyCache by lazy { StrategyCache() }
    }

    fun stopAll() {
        synchronized(cache) {
            // Entries are copied and the map cleared before stop() is called, so stopping never
            // iterates the live map.
            val list = arrayListOf<MixLoader>()
            cache.forEach { list.add(it.value) }
            cache.clear()
            list.forEach { it.stop() }
        }
    }

    /**
     * Keyed by group controller name, so strategy names sharing a group share one GroupStrategy.
     */
    private val cache = HashMap<String, GroupStrategy>()

    @Throws(ApiException::class)
    fun getOrCreate(ctx: AdContext, strategyName: String): MixLoader {
        val cfg = AdLoader.config
        val group = cfg?.getGroupOfStrategy(strategyName)
        val isCustom = group?.isCustom() ?: false
        // For non-internal sources, a fresh uncached realtime loader is returned whenever the
        // strategy pool is not active.
        if (ctx.asAdStrategy().source != "internal") {
            if (!hasEnoughSku(ctx, strategyName)) {
                val rtCfg = AdLoader.config ?: throw ApiException(500012, "no cfg found")
                if (group == null) {
                    throw ApiException(500013, "no group from strategy [$strategyName]")
                }
                //request a realtime strategy;
                return MixRtLoadStrategy(
                    strategyContext(ctx, group.third.platform, group.third.sid),
                    group.third.platform, rtCfg, group.third
                )
            } else {
                if (isCustom) {
                    throw ApiErrorException(500014,
                        "realtime-only ; has enough sku, no need load")
                }
            }
        }
        //here is the path for group mode
        val ctl = StrategyRegistry.getGroup(strategyName)
            ?: throw ApiException(500011, "no group from strategy [$strategyName]")
        // Check-and-insert under the lock gives concurrent callers the same instance, built with
        // the first caller's context.
        return synchronized(cache) {
            if (cache.containsKey(ctl.name)) {
                cache[ctl.name]!!
            } else {
                GroupStrategy(ctx, strategyName).also { cache[ctl.name] = it }
            }
        }
    }

    fun size():Int{
        return synchronized(cache){
            cache.size
        }
    }

    fun hasEnoughSku(ctx: AdContext, stgName: String): Boolean {
       // With no pool for the name, this returns false.
       return (CacheManager.strategyPools().get<ObservableSkuList>(stgName))?.isActive() ?: false
    }

}
