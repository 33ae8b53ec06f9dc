package ad.load.worker

import ads.AdInfo
import ads.core.Ad
import ads3.AdFactory

class FactoryLoadStrategy(
    private val factory: AdFactory,
    val infoBundle: AdInfo,
) : AdSource() {

    /**
     * Each call creates a new ad from the same infoBundle.
     */
    override fun fetchAdData(): Ad {
        return factory.create(infoBundle)
    }

}
