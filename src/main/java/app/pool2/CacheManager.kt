/*
 * Each pool set is created on first access and then shared for the life of the process; logger()
 * gives the "inv" log scope.
 */
package app.pool2

import app.log.LogConfig
import app.pool.PoolManager

/** The ad cache: pools by strategy, by strategy type, merged groups and by ad space. */
object CacheManager {
    val poolProvider: SizedPoolStrategy by lazy { SizedPoolStrategy() }
    val typePools: GroupStrategy by lazy { GroupStrategy() }
    val groupStrategy: GroupDoubleStrategy by lazy { GroupDoubleStrategy() }
    val spacePools: PoolManager by lazy { PoolManager() }

    fun logger() = LogConfig.withScope("inv")
}
