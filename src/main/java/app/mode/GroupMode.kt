package app.mode

import ads.AdMeta
import ads.Strategy
import ads.StrategyConfig
import privatix.PrivaTixStrategy
import app.log.Logger
import com.mc.gates.ad_turbo.core.AdStrategy
import ads.api.LoadCallback

/**
 * @程序的功能：处理聚合策略
 *
 */
class GroupMode(gCtx: AdStrategy, meta: AdMeta, adc: StrategyConfig, strategy: Strategy, callback: LoadCallback?,
    log: Logger,
) : BaseMode(gCtx, meta, adc, strategy, callback, log) {
    override fun run(): Boolean {
        val strgName = strategy.name.orEmpty()
        val mixed = adc.findStrategyHolder(strgName)
        // Without a holder for the strategy name nothing can load, so the caller gets error 500031
        // and false.
        if (mixed == null) {
            log.warn("gbMode", "$context; no mix strategy found for [${strategy.name}] [${strategy.slotName}]")
            callback?.onLoadFail(500031, "no strategy found")
            return false
        }
        val group = PrivaTixStrategy(context, strgName, adc, mixed)
        group.start()
        // The loader starts even without a callback. With one, it is bound before the load is
        // posted.
        callback?.also { cb ->
            group.bind(cb, meta.owner)
            context.post {
                group.load(cb)
            }
        }
        return true
    }
}
