package app.waterfall2

import ad.load.worker.BaseStage
import ad.load.worker.WorkPool
import ads.StrategyConfig
import app.log.LogConfig
import app.log.Logger
import app.waterfall.BidWaterfallInteractiveFlowCtl
import com.mc.gates.ad_turbo.core.asAdStrategy
import loader.StrategyLoader.LoaderHolder
import loader.StrategyLoader
import runtime.AdContext
import ads.api.Ad
import ads.api.LoadCallback
import loader.MixLoader

open class BiddingStrategy(
    ctx: AdContext,
    name: String,
    val adc: StrategyConfig,
    val mixStrategy: ads.StrategyHolder
) : BaseStage(ctx, name) {
    private val waterfallListener: WaterfallListener = WaterfallListener()
    private val bidListener: BidListener = BidListener()

    protected override fun onStart() {
        super.onStart()

        // One-worker pool, prepared before it is handed to the base stage.
        val pool: WorkPool = WorkPool(ctx.toString(), 1)
        pool.prepare()
        super.pool = pool

        val mix: ads.StrategyHolder = mixStrategy
        val waterfall: WaterfallStrategy = createWaterfallStrategy(
            EcpmRangeStrategy(
                ctx,
                stageName,
                mix.type,
                mix.name,
                mix
            )
        )

        // The listener is bound before start so that no loaded ad from the waterfall is missed.
        waterfallListener.attach(waterfall)
        waterfall.start()
        // The waterfall keeps running even when bidding is skipped below.
        startWaterfall(waterfall)

        val strategy: MixStrategy = MixStrategy(ctx, stageName, mix.type, mix.name, adc, mix)

        val bidding: List<String>? = strategy.sources
        // With no bidding sources, the stage runs as a plain waterfall.
        if (bidding.isNullOrEmpty()) {
            newLogBuilder().info("no bidding virtual strategy")
            return
        }

        var result: LoaderHolder? = null
        try {
            result =
                StrategyLoader.loadStrategy(
                    ctx.asAdStrategy(), adc,
                    bidding, strategy.strategyName, strategy.strategyType, logger, bidTimeout
                )
        } catch (e: Exception) {
            // A loader failure is only logged; the stage continues with the waterfall alone. A
            // null message is logged as "null".
            logger.warn("bid", "" + e.message, e)
        }

        if (result == null) {
            return
        }

        // The loader must be a BaseStage, or this cast throws.
        result.loader?.let { bidListener.attach(it as BaseStage) }
        onBidResult(result.loader)
    }

    protected override fun onStopped() {
        super.onStopped()
        // Both listeners are unbound so that stopped sources stop reporting to this stage.
        waterfallListener.detach()
        bidListener.detach()
    }

    protected open fun createWaterfallStrategy(virtualWaterfall: EcpmRangeStrategy): WaterfallStrategy {
        return WaterfallStrategy(ctx, stageName, adc, virtualWaterfall)
    }

    protected open fun startWaterfall(waterfallStrategy: WaterfallStrategy) {
        BidWaterfallInteractiveFlowCtl.autoBindSharedWaterfallLayerLoadState(
            waterfallStrategy,
            stageName,
            ctx,
            logger
        )
    }

    protected open fun onBidResult(loader: MixLoader?) {
    }

    /**
     * Passed unchanged to StrategyLoader; subclasses override it.
     */
    protected open val bidTimeout: Int
        get() = 0

    protected override val logger: Logger = LogConfig.withScope("STG:mix")

    private inner class BidListener : StageBoundCallback() {
        override fun onLoadStart() {
        }

        override fun onLoadError(errCode: Int, errMsg: String) {
        }

        // Only loaded ads are forwarded, to every callback of this stage; start and error events
        // are dropped.
        override fun onAdLoaded(iBaseAd: Ad) {
            val callbacks: Iterable<LoadCallback> = BaseStage.callbacksOf(this@BiddingStrategy).all()
            for (callback in callbacks) {
                callback.onAdLoaded(iBaseAd)
            }
        }
    }

    private inner class WaterfallListener : StageBoundCallback() {
        override fun onLoadStart() {
        }

        override fun onLoadError(errCode: Int, errMsg: String) {
        }

        /**
         * Same forwarding as the bid listener, for ads from the waterfall.
         */
        override fun onAdLoaded(iBaseAd: Ad) {
            val callbacks: Iterable<LoadCallback> = BaseStage.callbacksOf(this@BiddingStrategy).all()
            for (callback in callbacks) {
                callback.onAdLoaded(iBaseAd)
            }
        }
    }
}
