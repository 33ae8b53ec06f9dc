/*
 * Exposes the holder's bidding ids, read again on each access, as the sources BiddingStrategy
 * checks before loading bids.
 */
package app.waterfall2

import ads.StrategyConfig
import ads.StrategyHolder
import runtime.AdContext

class MixStrategy(ctx: AdContext, name: String, strategyType: String, strategyName: String, adc: StrategyConfig, private val mix: StrategyHolder) :
    StrategyBase(ctx, name, strategyType, strategyName) {

    val sources: List<String>? get() = mix.biddingIds
}
