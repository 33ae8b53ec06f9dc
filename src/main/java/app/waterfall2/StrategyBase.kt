/*
 * Base class that holds the strategy type and name for subclasses to expose.
 */
package app.waterfall2

import runtime.AdContext

abstract class StrategyBase(private val ctx: AdContext, name: String, val strategyType: String, val strategyName: String) {

}
