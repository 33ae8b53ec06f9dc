/*
 * Common base for the load modes; it holds the request inputs that each mode's run reads.
 */
package app.mode

import ads.Strategy
import ads.AdMeta
import ads.StrategyConfig
import app.log.Logger
import com.mc.gates.ad_turbo.core.AdStrategy
import ads.api.LoadCallback

sealed class BaseMode(
    val context: AdStrategy,
    val meta: AdMeta,
    val adc: StrategyConfig,
    val strategy: Strategy,
    val callback: LoadCallback?,
    protected val log: Logger,
) {
    /**
     * Returning true means a loader was started.
     */
    abstract fun run(): Boolean
}
