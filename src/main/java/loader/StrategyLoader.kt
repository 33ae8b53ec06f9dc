/*
 * Builds a loader for a named strategy. It checks the gate limiter, then builds stage creators,
 * then asks StageManager for a new stage. If creation throws, it falls back to an existing stage
 * registered under the same name, and it returns the result wrapped in a LoaderHolder.
 */
package loader

import app.strategy.GateLimiter
import app.error.ApiException
import app.log.Logger
import ad.load.worker.StageFactory
import ad.load.worker.StageManager
import com.mc.gates.ad_turbo.core.AdStrategy
import ads.StrategyConfig
import loader.MixLoader as Loader

object StrategyLoader {

    class LoaderHolder {
        var loader: Loader? = null
    }

    @Throws(ApiException::class)
    fun loadStrategy(gCtx: AdStrategy, adc: StrategyConfig, sids: List<String>, strategyName: String, strategyType: String, log: Logger, maxRetry: Int): LoaderHolder {
        // 1. policy
        if (maxRetry != 1 && !GateLimiter.check(gCtx).isPassed) {
            // The gate is checked only when maxRetry differs from 1, so a single-attempt load is
            // never rejected here; e.g. maxRetry 3 with a failing check throws 500001.
            throw ApiException(500001, "$gCtx; reject by ctl, loop limited")
        }
        // 2. create stage
        val creators = StageFactory.createLoadCreators(gCtx, adc, sids, strategyType, strategyName)
        // An empty creator list means no stage can run, so the call fails with 500002 before
        // StageManager is touched.
        if (creators.isEmpty()) {
            throw ApiException(500002, "$gCtx; not have any platform sdk")
        }
        var loader: Loader? = null
        try {
            loader = StageManager.instance.createStage(gCtx, strategyName, creators, maxRetry)
        } catch (e: Exception) {
            // A creation failure is only logged at debug level; loader stays null and the holder
            // falls back to getStage below.
            log.getTaggedLogger().debug(e.message ?: "has a same strategy")
            log.getTaggedLogger().debug("$gCtx; ignore the load req")
        }
        // 4. holder
        return LoaderHolder().also {
            if (loader != null) {
                it.loader = loader
                // start is called only on a stage created by this call. A stage reused from
                // getStage is not started again, and if none exists the holder's loader stays
                // null.
                loader.start()
            } else {
                StageManager.instance.getStage(strategyName)?.let { ld -> it.loader = ld }
            }
        }
    }

}
