package ad.load.worker

import ads.AdInfo
import ads.api.Ad
import ads3.SdkInfo

class FactoryLoadStrategy(
    private val factory: SdkInfo,
    val infoBundle: AdInfo,
) : AdSource() {

    /**
     * Each call creates a new ad from the same infoBundle.
     */
    override fun fetchAdData(): Ad {
        return factory.create(infoBundle)
    }

}
