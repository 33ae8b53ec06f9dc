package app.mode

import ads.AdMeta
import ads.Strategy
import ads.StrategyConfig
import ads3.PlaceholderAd
import app.log.Logger
import app.strategy2.MixRtLoadStrategy
import app.strategy2.StrategyCache
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.buildKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ads.api.LoadCallback

/**
 * @程序的功能：仅实时竞价
 *
 */
class RealtimeMode(gCtx: AdStrategy, meta: AdMeta, adc: StrategyConfig, strategy: Strategy, callback: LoadCallback?,
    log: Logger,
) : BaseMode(gCtx, meta, adc, strategy, callback, log) {
    private var quick = true

    fun setQuick(quick: Boolean) {
        this.quick = quick
    }

    override fun run(): Boolean {
        val ctx = context
        val strgName = strategy.name.orEmpty()
        if (StrategyCache.getInstance().hasEnoughSku(ctx, strgName)) {
            log.info("rtMode", "$ctx; realtime-only; has enough sku, [${strategy.name}] [${strategy.slotName}] [quick:${quick}]")
            // Only a quick run schedules the follow-up. It has quick off and no callback, so it
            // never schedules another.
            if (quick && context.isRealtime()) {
                GatesRuntime.scope.launch {
                    delay(1000L)
                    // run after 1 seconds
                    val group = RealtimeMode(context, meta, adc, strategy, null, log)
                    group.setQuick(false)
                    group.run()
                }
            }

            // With enough sku cached, a placeholder stands in for the ad. It returns false because
            // no loader was started.
            callback?.onAdLoaded(PlaceholderAd(ctx.id, strategy.slotName ?: "t", meta.adPos))
            return false
        }

        val cfg = AdLoader.config
        if (cfg == null) {
            callback?.onLoadFail(500012, "no cfg found")
            return false
        }
        val group = AdLoader.config?.getGroupOfStrategy(strgName)
        if (group == null) {
            callback?.onLoadFail(500013, "no group from strategy [$strgName]")
            return false
        }
        // The key is built from this context and the group's third element's name and type.
        val key = buildKey(ctx, group.third.name, group.third.type)
        val rtgroup = MixRtLoadStrategy(key, group.third.name, cfg, group.third)
        rtgroup.start()
        callback?.also { cb ->
            rtgroup.bind(cb, meta.owner)
            context.post {
                rtgroup.load(cb)
            }
        }
        return true
    }
}
