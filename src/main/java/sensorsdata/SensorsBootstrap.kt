/*
 * Starts the gates core by passing it the config GatesManager already holds.
 */
package sensorsdata

import ad.log.GatesManager

/**
 * Sensors runs on the gates core (its scope, app config and permission flow): this starts the core
 * if no other library has; a started core returns at once.
 */
object SensorsBootstrap {
    fun init() {
        GatesManager.instance.init(GatesManager.instance.config)
    }
}
