package app.mode

import ads.AdMeta
import ads.Strategy
import ads.StrategyConfig
import ads3.PlaceholderAd
import ad.load.worker.BaseStage
import app.error.ApiErrorException
import app.log.Logger
import app.strategy2.StrategyCache
import com.mc.gates.ad_turbo.core.AdStrategy
import ads.api.LoadCallback
import loader.MixLoader

/**
 * @程序的功能：普通聚合策略
 *
 */
class MixMode(gCtx: AdStrategy, meta: AdMeta, adc: StrategyConfig, strategy: Strategy, callback: LoadCallback?,
    log: Logger,
) : BaseMode(gCtx, meta, adc, strategy, callback, log) {
    override fun run(): Boolean {
        val ctx = context
        var group: MixLoader
        try {
            group = StrategyCache.getInstance().getOrCreate(ctx, strategy.name.orEmpty())
        }
        catch (ex: Exception) {
            log.getTaggedLogger("gMode").warn("$ctx; can not create group by [${strategy.name}] [${strategy.slotName}]; (${ex.message})")
            // An ApiErrorException is answered with a placeholder ad rather than a failure, though
            // run() still returns false.
            if (ex is ApiErrorException) {
                callback?.onAdLoaded(PlaceholderAd(ctx.id, strategy.slotName ?: "t", meta.adPos))
            }
            else {
                callback?.onLoadFail(500011, "can not create group by [${strategy.name}] [${strategy.slotName}]")
            }
            return false
        }

        if (group is BaseStage) {
            // Matching ids mean the cached loader was just created for this context; otherwise
            // another context's loader is reused.
            log.getTaggedLogger("gMode").info(if (group.context3.id == ctx.id) {
                "$ctx; loadding with a new strategy"
            }
            else {
                "$ctx; loadding from a exists strategy [${group.context3}, stg:${group.stageName}]";
            })
        }

        group.start()
        // post is called even without a callback, then with no task
        context.post(callback?.let { cb ->
            group.bind(cb, meta.owner)
            // bind() runs now, inside let, so the callback is attached before the posted load
            // runs.
            Runnable {
                group.load(cb)
            }
        })
        return true
    }
}
