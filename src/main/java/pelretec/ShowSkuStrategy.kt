package pelretec

import runtime.AdContext
import ads.StrategyTypeMapper
import callback.Callback
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.asAdStrategy
import adsku.Sku2
import app.log.Logger
import app.pool2.CacheManager
import app.sku.ObservableSkuList

/**
 * 具体广告点位消费策略
 */
class ShowSkuStrategy(ctx: AdContext, onConsume: Callback<Sku2>) : SingleSkuStrategy(ctx) {

    private val consumer: Callback<Sku2> = onConsume

    override fun getPool(): ObservableSkuList? {
        val ad = context.asAdStrategy().adMeta

        // Throws NullPointerException when there is no current ad.
        var candidates = AdLoader.getStrategies(ad!!)
        if (candidates.isEmpty()) {
            Logger.withScope("consume").tag().warn("$context; no cache for [$candidates]")
            return null
        }

        // Several strategies share one group pool for the position; a missing type is mapped from
        // "".
        if (candidates.size != 1) {
            val names = ArrayList<String>(candidates.size)
            for (candidate in candidates) {
                val type = candidate.type ?: ""
                names.add(StrategyTypeMapper.mapType(type))
            }
            return CacheManager.groupStrategy.buildPool(ad.adPos, names)
        } else {
            val strategyKey = candidates[0].key
            // A single strategy without a key gives no pool, so run() logs and stops.
            if (strategyKey.isNullOrEmpty()) {
                Logger.withScope("consume").tag().warn("$context; invalid strategy [$candidates]")
                return null
            }
            return CacheManager.poolProvider.poolFor(strategyKey)
        }
    }

    override fun consumeSku(sku: Sku2) {
        Logger.withScope("consume:show").tag().info("$context; will show [req: ${sku.reqId},]")
        // The sku is shown before the callback receives it.
        sku.show()
        consumer.accept(sku)
    }
}
