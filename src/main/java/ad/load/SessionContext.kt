/*
 * Holds a RitConfig and an AdSpaceState together and returns each unchanged.
 */
package ad.load

import app.rit.AdSpaceState
import app.rit.RitConfig

class SessionContext(private val rit: RitConfig, private val env: AdSpaceState) {

    fun getEnvironment(): AdSpaceState {
        return env
    }

    fun getConfig(): RitConfig {
        return rit
    }


}
