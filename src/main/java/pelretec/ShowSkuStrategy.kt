/*
 * Picks the cache pool for the current ad position and shows a single sku from it through the
 * given callback.
 */
package pelretec

import runtime.AdContext
import ads.StrategyTypeMapper
import callback.Callback
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.asAdStrategy
import adsku.Sku2
import app.log.LogConfig
import app.pool2.CacheManager
import app.sku.ObservableSkuList

/**
 * 具体广告点位消费策略
 */
class ShowSkuStrategy(ctx: AdContext, onConsume: Callback<Sku2>) : SingleSkuStrategy(ctx) {

    private val consumer: Callback<Sku2> = onConsume

    override fun getPool(): ObservableSkuList? {
        // With no current ad there is no pool, so run() logs and stops.
        val ad = context.asAdStrategy().adMeta ?: return null

        var candidates = AdLoader.getStrategies(ad)
        if (candidates.isEmpty()) {
            LogConfig.withScope("consume").getTaggedLogger().warn("$context; no cache for [$candidates]")
            return null
        }

        // With several candidate strategies, each type is mapped to a name (null type as an empty
        // string), and a group pool is built for the position from those names; for two candidates
        // that gives two names.
        if (candidates.size != 1) {
            val names = ArrayList<String>(candidates.size)
            for (candidate in candidates) {
                val type = candidate.type ?: ""
                names.add(StrategyTypeMapper.mapType(type))
            }
            return CacheManager.groupStrategy.buildPool(ad.adPos, names)
        } else {
            val strategyKey = candidates[0].key
            // A single candidate with a null or empty key yields no pool.
            if (strategyKey.isNullOrEmpty()) {
                LogConfig.withScope("consume").getTaggedLogger().warn("$context; invalid strategy [$candidates]")
                return null
            }
            return CacheManager.poolProvider.getPool(strategyKey)
        }
    }

    override fun consumeSku(sku: Sku2) {
        LogConfig.withScope("consume:show").getTaggedLogger().info("$context; will show [req: ${sku.getRequestContext()},]")
        // The sku is marked consumed before the callback receives it.
        sku.markConsumed()
        consumer.accept(sku)
    }
}
