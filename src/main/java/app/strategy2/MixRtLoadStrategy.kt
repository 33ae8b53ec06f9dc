/*
 * Runs a plain bidding strategy with its own log scope and a bid timeout of 1, leaving the
 * waterfall behaviour to BiddingStrategy.
 */
package app.strategy2

import ads.StrategyConfig
import ads.StrategyHolder
import app.log.LogConfig
import app.log.Logger
import app.waterfall2.BiddingStrategy
import runtime.AdContext

class MixRtLoadStrategy(
    ctx: AdContext,
    name: String,
    adc: StrategyConfig,
    mixStrategy: StrategyHolder,
) : BiddingStrategy(ctx, name, adc, mixStrategy) {
    override val logger: Logger = LogConfig.withScope("STG:mix:rt")

    override val bidTimeout: Int
        get() {
            return 1
        }
}
