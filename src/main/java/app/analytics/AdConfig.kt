/*
 * Holds one lazily created set of analytics switches and the ad event prefix, which the reporters
 * read.
 */
package app.analytics

import gates.event.EventManager

class AdConfig private constructor() {
    var compat = true
        private set

    var adPrefix = "ad_"
        private set

    var enabled = true
        private set

    var track = true
        private set

    /**
     * Read from EventManager on each access instead of being stored.
     */
    val isDebug: Boolean
        get() = EventManager.instance.debugMode

    companion object {
        private val lazyInstance = lazy { AdConfig() }

        val instance by lazyInstance
    }
}
