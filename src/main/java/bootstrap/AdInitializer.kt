/*
 * Single entry point that passes GatesManager's own config into its init.
 */
package bootstrap

import ad.log.GatesManager

object AdInitializer {
    /** Starts the ad SDK manager with its config (a second call does nothing). */
    fun init() {
        GatesManager.instance.init(GatesManager.instance.config)
    }
}
