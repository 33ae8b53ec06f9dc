package app.strategy2

import ads.StrategyConfig
import ads.StrategyHolder
import ads.StrategyTypeMapper
import ads2.ValueRange
import app.flows.ResultFlow
import app.log.LogConfig
import app.log.Logger
import app.strategy.StrategyRegistry.StrategyGroup
import app.strategy.StrategyStats
import app.waterfall2.BiddingStrategy
import app.waterfall2.EcpmRangeStrategy
import app.waterfall2.WaterfallStrategy
import callback.Callback
import runtime.AdContext
import loader.MixLoader

class GroupMixLoadStrategy(
    ctx: AdContext,
    name: String,
    adc: StrategyConfig,
    mixStrategy: StrategyHolder,
    val groupCtl: StrategyGroup
) : BiddingStrategy(ctx, name, adc, mixStrategy) {
    override val logger: Logger = LogConfig.withScope("STG:mix:mb")

    private val flowHolder = ResultFlow<Any>()
    /**
     * Every finished waterfall increments groupCtl.loopCount, even when nothing loaded. A null
     * count is treated as 0, so the flow fails unless at least one layer loaded.
     */
    private val onFinished = Callback<Int> { sCount ->
        val count = sCount ?: 0
        groupCtl.loopCount += 1
        if (count > 0) {
            flowHolder.trySucceed(count)
        } else {
            flowHolder.tryFail(null)
        }
    }
    /**
     * Only the first completed state of flowHolder is emitted.
     */
    val eventFlow get() = flowHolder.firstStateCompletedFlow()

    private class GroupMixWaterfallStrategy(
        ctx: AdContext,
        name: String,
        adc: StrategyConfig,
        virtual: EcpmRangeStrategy,
        private val onFished: Callback<Int>
    ) : WaterfallStrategy(ctx, name, adc, virtual) {
        override val logger: Logger = LogConfig.withScope("STG:waterfall:mb")
        override fun finishWaterfall(i: Int) {
            super.finishWaterfall(i)
            logger.debug(
                "",
                "$ctx; all layers load finished [sCount: $i]"
            )
            onFished.accept(i)
        }
    }

    /**
     * The first value of the pair is added above the bid value and the second is subtracted below
     * it. A configured pair is used only when its first value is positive. Otherwise the type
     * defaults are used, and if there are none, 536870911 for both.
     */
    fun resolveLimitRange(): Pair<Int, Int> {
        val aconfig = adc.getParams(mixStrategy.name)
        val configured = aconfig?.riseAndDownNums
        if (configured != null && configured.first > 0) return configured
        val sconfig =
            StrategyConfig.getDefaultParams()[StrategyTypeMapper.mapType(
                mixStrategy.type
            )]
        if (sconfig != null) return sconfig.riseAndDownNums
        return Pair(
            536870911,
            536870911
        )
    }

    override fun createWaterfallStrategy(virtualWaterfall: EcpmRangeStrategy): WaterfallStrategy {
        val bidValue = groupCtl.highCount
        // 536870911 stands for "no bid value", the waterfall is then not limited
        if (bidValue != 536870911) {
            // For example, bid 100 with pair (20, 30) gives 120 down to 70. Bid 10 with the same
            // pair gives 30 down to 0, because the bottom is clamped.
            val (limit, rise) = resolveLimitRange()
            val limit0 = bidValue + limit
            val limit1 = (bidValue - rise).coerceAtLeast(0)
            virtualWaterfall.setRange(limit0, limit1)
            logger.debug(
                "waterfall",
                "$ctx; layer by [$bidValue] limit [$limit0] to [$limit1]"
            )
        } else {
            // With no bid value, the top is the same no-limit value and the bottom is 0.
            virtualWaterfall.setRange(536870911, 0)
            logger.debug(
                "waterfall",
                "$ctx; layer by no limit"
            )
        }
        return GroupMixWaterfallStrategy(ctx, strategyName, adc, virtualWaterfall, onFinished)
    }

    /**
     * This is 2, while the other mix strategies here use 1.
     */
    override val bidTimeout: Int
        get() {
            return 2
        }

    /**
     * This publishes the same range that createWaterfallStrategy computes, keyed by
     * mixStrategy.name. Both calculations have to stay in step.
     */
    override fun onBidResult(bid: MixLoader?) {
        super.onBidResult(bid)
        val bidValue = groupCtl.highCount
        if (bidValue == 536870911) {
            StrategyStats.instance.setRange(
                mixStrategy.name, ValueRange(bidValue, 0)
            )
        } else {
            val (top, rise) = resolveLimitRange()
            val top0 = bidValue + top
            val bottom = (bidValue - rise).coerceAtLeast(0)
            StrategyStats.instance.setRange(
                mixStrategy.name, ValueRange(top0, bottom)
            )
        }
    }

    override fun startWaterfall(waterfallStrategy: WaterfallStrategy) {
        super.startWaterfall(waterfallStrategy)
    }
}
