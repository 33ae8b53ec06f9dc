/*
 * Keeps one single-permit Semaphore per name, created on first request under a lock on the map. It
 * also reports whether a strategy's cache pool size is below the limit of 1.
 */
package app.waterfall

import app.pool2.CacheManager
import kotlinx.coroutines.sync.Semaphore

object WaterfallSemaphoreRegistry {

    private val semaphores = hashMapOf<String, Semaphore>()
    private const val DEFAULT_PERMITS = 1

    private var limit: Int = 1

    fun isUnderLimit(strategyName: String): Boolean {
        val consumedLimit = limit
        if (consumedLimit <= 0) {
            return false
        }
        // A failure reading the pool counts as over the limit; with limit 1, size 0 gives true and
        // size 1 gives false.
        val consumeCount = runCatching { CacheManager.poolProvider.getPool(strategyName).getSize() }
        if (consumeCount.isFailure) {
            return false
        } else {
            return (consumeCount.getOrNull() ?: 0) < consumedLimit
        }
    }

    fun getSemaphore(name: String): Semaphore = synchronized(semaphores) {
        semaphores[name] ?: Semaphore(DEFAULT_PERMITS).also {
            semaphores[name] = it
        }
    }
}
