/*
 * Runs a bidding strategy whose waterfall reports value ranges through the onFinished callback.
 * Each accepted result above the best so far is reported from a coroutine on the runtime scope as
 * a single-point range. The payload is a copy of the AdInfo, the ad itself if it is another
 * BundleSerializable, or otherwise the strategy params. A waterfall with no successes reports
 * 536870911 down to 0 with the strategy params.
 */
package app.strategy2

import ads.AdInfo
import ads.BundleSerializable
import ads.StrategyConfig
import ads.StrategyHolder
import ads.StrategyParams
import app.log.LogConfig
import app.log.Logger
import app.waterfall2.BiddingStrategy
import app.waterfall2.EcpmRangeStrategy
import app.waterfall2.WaterfallStrategy
import callbacks.DumpCallback
import com.mc.gates.ad_turbo.core.GatesRuntime
import runtime.AdContext
import kotlinx.coroutines.launch

class ValueDetermineLoadStrategy(
    ctx: AdContext,
    name: String,
    adc: StrategyConfig,
    mixStrategy: StrategyHolder,
    private val onFinished: DumpCallback<Int, Int, BundleSerializable>
) : BiddingStrategy(ctx, name, adc, mixStrategy) {
    override val logger: Logger = LogConfig.withScope("STG:mix:det")

    inner class ValueDetermineWaterfallStrategy(
        ctx: AdContext,
        name: String,
        adc: StrategyConfig,
        virtual: EcpmRangeStrategy
    ) : WaterfallStrategy(ctx, name, adc, virtual) {
        override val logger: Logger = LogConfig.withScope("STG:waterfall:det")

        // Highest accepted value so far. It starts at 0, so zero or negative results are never
        // reported.
        var maxValue = 0
            private set
        // 536870911 is the start value before any layer was loaded
        private var minValue = 536870911
        override fun finishWaterfall(i: Int) {
            super.finishWaterfall(i)
            if (i <= 0) {
                logger.warn(
                    "",
                    "$ctx; ${describe()} all layers fail"
                )
                dumpUValue(
                    536870911,
                    0,
                    StrategyParams(
                        mixStrategy.name, mixStrategy.type,
                        mixStrategy.type
                    )
                )
            }
        }

        // Tracks the minimum and maximum and returns true whatever the superclass returned. For
        // example, results 5, 3 and 8 report the ranges 5–5 and 8–8, while 3 only lowers minValue.
        override fun acceptResult(i: Int, ad: Any?): Boolean {
            super.acceptResult(i, ad)
            if (i < minValue) {
                minValue = i
            }
            if (i > maxValue) {
                maxValue = i
                GatesRuntime.scope.launch {
                    val dmp: BundleSerializable =
                        if (ad is BundleSerializable) {
                            when (ad) {
                                is AdInfo -> ad.copy()
                                else -> {
                                    ad
                                }
                            }
                        } else {
                            StrategyParams(
                                mixStrategy.name, mixStrategy.type,
                                mixStrategy.type
                            )
                        }
                    dumpUValue(
                        i,
                        i, dmp
                    )
                }
            }
            return true
        }
    }

    override fun createWaterfallStrategy(virtualWaterfall: EcpmRangeStrategy): WaterfallStrategy {
        return ValueDetermineWaterfallStrategy(ctx, stageName, adc, virtualWaterfall)
    }

    override val bidTimeout: Int
        get() {
            return 1
        }

    /**
     * Logs the range and passes top, bottom and payload to onFinished unchanged.
     */
    fun dumpUValue(rangeTop: Int, rangeBottom: Int, dumper: BundleSerializable) {
        logger.debug("", "$ctx; u-value [$rangeTop] to [$rangeBottom]")
        onFinished.accept(rangeTop, rangeBottom, dumper)
    }
}
