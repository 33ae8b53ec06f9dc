/*
 * Keeps one merge pool per strategy type and fills it with the pools named by that type's group
 * slots. getPool turns a strategy name into its type through the config, which must already be
 * loaded because of the `!!`. Member pools are bound only when a type's pool is first created.
 * rebindPools runs the binding again on every cached MergeCachePool, so config changes made after
 * creation can still be attached.
 */
package app.pool2

import app.log.LogConfig
import app.pool3.MergeCachePool
import app.sku.ObservableSkuList
import app.sku.PoolProvider
import com.mc.gates.ad_turbo.core.AdLoader

class GroupStrategy : PoolProvider<ObservableSkuList>() {
    private val poolResolver = CacheManager.poolProvider

    private val poolsMap = HashMap<String, ObservableSkuList>()

    private val logger = LogConfig.withScope("inv:group");

    override fun getPool(strategy: String): ObservableSkuList {
        // An unknown strategy maps to type "", so all such strategies share a single pool stored
        // under the empty key.
        val strategyType = AdLoader.config!!.getStrategy(strategy)?.type ?: ""
        return getOrCreatePool(strategyType)
    }

    fun getOrCreatePool(strategyType: String): ObservableSkuList {
        // The pool is stored in the map before binding runs, so the binding step can already find
        // it.
        return poolsMap[strategyType] ?: MergeCachePool(strategyType).also { pool ->
            poolsMap[strategyType] = pool
            bindPools(strategyType, pool)
        }
    }

    fun rebindPools() {
        poolsMap.forEach {
            (name, pool) ->
            if (pool is MergeCachePool) {
                bindPools(name, pool)
            }
        }
    }

    fun bindPools(strategyType: String, pool: MergeCachePool) {
        AdLoader.config!!.getTypedGroup(strategyType)?.let { group ->
            val subPools = HashSet<ObservableSkuList>()
            for (i in 0 until group.size) {
                group.getSlot(i)?.name?.takeIf { it.isNotEmpty() }?.let { name ->
                    subPools.add(poolResolver.getPool(name))
                }
            }
            // Records whether addPool reported a new member, so logState runs only when the
            // binding actually changed something.
            var done = false
            subPools.forEach { sub ->
                if (pool.addPool(sub)) {
                    done = true
                    logger.debug("[pool:$strategyType]", "binding with [${sub}]")
                }
            }
            if (done) {
                pool.logState()
            }
        }
    }
}
