/*
 * Holds the ad-network SdkInfo adapters that ServiceLoader finds when the single lazily created
 * instance is first requested, plus any registered later, and looks one up by platform.
 */
package app.ads.manager

import ads.PlatformCredentials
import ads3.SdkInfo
import java.util.ServiceLoader

class SdkRegistry private constructor() {

    private val infos = mutableListOf<SdkInfo>()

    init {
        // the ad-network adapters on the class path (META-INF/services/ads3.SdkInfo)
        ServiceLoader.load(SdkInfo::class.java, SdkInfo::class.java.classLoader).forEach(::register)
    }

    /** Adds an ad-network adapter. */
    fun register(info: SdkInfo) {
        infos.add(info)
    }

    companion object {

        private val lazyInstance = lazy { SdkRegistry() }
        fun getInstance(): SdkRegistry {
            return lazyInstance.value
        }
    }

    fun findBySdkInfo(sdkInfo: PlatformCredentials): SdkInfo? {
        // Linear scan in registration order; the first adapter whose platform matches wins, and
        // null means none matched.
        for (info in infos) {
            if (sdkInfo.platform == info.getAdPlatform()) {
                return info
            }
        }
        return null
    }
}
