/*
 * Gives each ad position one ColourPool, created on first request while holding a lock on the map.
 * The pool has no overall size cap. Its white-fill and green limits come from computeSizes, which
 * reads position params, strategy defaults and the cost type from the loaded config.
 */
package app.pool2

import ads.StrategyConfig
import app.gc.GcScheduler
import app.sku.ObservableSkuList
import app.sku.PoolProvider
import app.pool3.ColourPool
import com.mc.gates.ad_turbo.core.AdLoader

/**
 * 根据策略为不同策略类型分配不同大小的缓存池
 */
open class SizedPoolStrategy : PoolProvider<ObservableSkuList>() {

    private val poolsMap = HashMap<String, ObservableSkuList>()

    val statsRecorder = GcScheduler()

    /**
     * 计算缓冲大小, 增加缓冲深度策略
     */
    private fun computeSizes(adPositionName: String): Pair<Int, Int> {
        // With no config, names containing "msg" get (4, 10) and all other names get (2, 5).
        val config = AdLoader.config ?: return Pair(
            first = if (adPositionName.contains("msg")) 4 else 2,
            second = if (adPositionName.contains("msg")) 10 else 5
        )

        val optionEntity = config.getParams(adPositionName)
        val strategyType = config.getStrategyType(adPositionName)

        // Uses a positive high count from the position params, else the default for the strategy
        // type, else 10.
        val maxSize =
            optionEntity?.getHighCounts()?.takeIf { it > 0 }
                ?: StrategyConfig.defaultParams[strategyType]?.getHighCounts() ?: 10

        val strategy = config.getStrategy(adPositionName)

        // Defaults to 6 and is replaced only by a positive pool count.
        var cacheSize = 6
        optionEntity?.getPoolCount()?.takeIf { it > 0 }?.let {
            cacheSize = it

        }
        // With a cost type other than "0", both limits equal maxSize, so a high count of 8 gives
        // (8, 8). Every other case returns (cacheSize, maxSize).
        return if (strategy != null && strategy.getCostType() != "0") {
            Pair(maxSize, maxSize)
        } else if (config.isCostStrategy(adPositionName)) {
            Pair(cacheSize, maxSize)
        } else {
            Pair(cacheSize, maxSize)
        }
    }

    override fun getPool(strategy: String): ObservableSkuList = synchronized(poolsMap) {
        poolsMap.getOrPut(strategy) {
            val sizes = computeSizes(strategy)
            // The first value becomes whiteFillLimit and the second becomes greenLimit.
            ColourPool(strategy, Int.MAX_VALUE, whiteFillLimit = sizes.first, greenLimit = sizes.second)
        }
    }

}
