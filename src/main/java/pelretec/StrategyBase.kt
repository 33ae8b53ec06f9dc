/*
 * Holds the AdContext used by every strategy for lookups and log messages.
 */
package pelretec

import runtime.AdContext

abstract class StrategyBase(ctx: AdContext) {
    val context: AdContext = ctx
}
