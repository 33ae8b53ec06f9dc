package app.ads.manager

import ads.PlatformCredentials
import ads3.SdkInfo
import com.bytedance.sdk.openadsdk.PangleSdk

class SdkRegistry private constructor() {

    // the ad networks the app carries
    private val infos = mutableListOf<SdkInfo>(PangleSdk())

    companion object {

        private val lazyInstance = lazy { SdkRegistry() }
        fun getInstance(): SdkRegistry {
            return lazyInstance.value
        }
    }

    /**
     * First entry whose platform matches wins; null when none does.
     */
    fun findBySdkInfo(sdkInfo: PlatformCredentials): SdkInfo? {
        for (info in infos) {
            if (sdkInfo.platform == info.getAdPlatform()) {
                return info
            }
        }
        return null
    }
}
