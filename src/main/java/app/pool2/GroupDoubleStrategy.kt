/*
 * Builds a merge pool for one strategy by binding the pools named in the slots of that strategy's
 * typed group. getPool names the merged pool after the first configured position name, or a
 * "pos_for_" fallback, then hands off to buildPool. buildPool resolves each slot name through
 * CacheManager.typePools.
 */
package app.pool2

import app.log.LogConfig
import app.pool3.MergeCachePool
import app.sku.ObservableSkuList
import app.sku.PoolProvider
import com.mc.gates.ad_turbo.core.AdLoader

class GroupDoubleStrategy : PoolProvider<ObservableSkuList>() {
    private val poolResolver = CacheManager.typePools

    private val poolsMap = HashMap<String, ObservableSkuList>()

    private val logger = LogConfig.withScope("inv:groupdouble");
    override fun getPool(strategy: String): ObservableSkuList {
        val name: String =
            AdLoader.config?.getPositionNames(strategy)?.firstOrNull() ?: "pos_for_$strategy"
        return buildPool(name, listOf(strategy));
    }

    fun buildPool(adPositionName: String, strategyTypes: List<String>): ObservableSkuList {
        // A new pool is made on every call, so two getPool calls for the same strategy return two
        // distinct pool objects.
        val pool = MergeCachePool(adPositionName)
        for (strategyType in strategyTypes) {
            // With no config yet there is no group, so the pool stays without member pools.
            AdLoader.config?.getTypedGroup(strategyType)?.let { group ->
                val subPools = HashSet<ObservableSkuList>()
                for (i in 0 until group.size) {
                    // Null slots and empty names are skipped rather than resolved.
                    group.getSlot(i)?.name?.takeIf { it.isNotEmpty() }?.let { name ->
                        subPools.add(poolResolver.getPool(name))
                    }
                }
                subPools.forEach { sub ->
                    pool.addPool(sub)
                    logger.debug("[pool:$adPositionName]", "binding with [${sub}]")
                }
            }
        }
        return pool
    }
}
