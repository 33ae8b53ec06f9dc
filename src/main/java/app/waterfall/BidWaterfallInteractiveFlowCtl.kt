package app.waterfall

import ad.load.worker.StrategyRegistry
import ads.AdMeta
import runtime.AdContext
import ads.api.Ad
import app.log.Logger
import app.waterfall2.WaterfallStrategy
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.GatesRuntime
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal object BidWaterfallInteractiveFlowCtl {

    fun autoBindSharedWaterfallLayerLoadState(
        waterfallStrategy: WaterfallStrategy,
        strategyName: String,
        ctx: AdContext,
        log: Logger,
    ) {
        // Runs in the runtime scope, so it outlives the caller's coroutine.
        GatesRuntime.getScope().launch {
            StrategyRegistry.get(strategyName).also {
                // Waiting loads look this result flow up by the same context key.
                it.register(ctx.getKey(), waterfallStrategy.getResultFlow())
                log.debug("shareState", "$ctx; register wf state")
                // Any emitted state clears the shared registration.
                waterfallStrategy.getStateFlow().collect { _ ->
                    if (it.register(ctx.getKey(), null) != null) {
                        log.debug("shareState", "$ctx; unregister wf state")
                    }
                }
            }
        }
    }

    suspend fun performWaitingHighLevelWaterfall(
        ctx: AdContext,
        meta: AdMeta,
        ad: Ad,
        strategyName: String,
        log: Logger,
        tag: String,
    ) {
        if (!ad.isLoadEnabled()) return
        StrategyRegistry.get(strategyName)
            .getFlow(ctx.getKey())
            ?.let { flow ->
                val config = AdLoader.getConfig()
                val strategyParams = config?.getParams(strategyName)
                // A positive meta timeout wins; otherwise waitBid is in seconds, so 3 gives 3000
                // ms, and no config gives 0.
                val timeoutWin = meta.getLoadTimeout().takeIf { it > 0 }
                    ?: ((strategyParams?.getWaitBid() ?: 0) * 1000L)

                // A zero or negative window skips waiting.
                if (timeoutWin > 0) {
                    try {
                        withTimeout(timeoutWin) {
                            log.debug("", "$tag; waiting for high level wf loading... [$timeoutWin]")

                            flow.collect { result ->
                                result.onSuccess { highLevelBidFlag ->
                                    log.debug("", "---- $tag; waiting for high level [ecpm:${highLevelBidFlag.getValue()},(${ad.getEcpm()})])")
                                    if (highLevelBidFlag.getValue() <= ad.getEcpm() || highLevelBidFlag.isActive()) {
                                        // Cancels the timeout scope once the higher bid is no
                                        // better than this ad or is active.
                                        cancel()
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Timeout and early cancel both arrive as CancellationException and stay
                        // unlogged.
                        if (e !is kotlinx.coroutines.CancellationException) {
                            log.error("", "$tag; high level $e")
                        }
                    }

                    log.debug("", "$tag; resume from high level waiting")
                }

            }
    }
}
