/*
 * An adapter named by getAdPlatform: initWith takes its credentials and create returns an Ad for
 * the given AdInfo.
 */
package ads3

import ads.AdInfo
import ads.PlatformCredentials
import ads.api.Ad

/** An ad network adapter: set up with its credentials, it makes ads for units. */
interface SdkInfo {
    fun getAdPlatform(): String

    fun initWith(creds: PlatformCredentials)

    fun create(info: AdInfo): Ad
}
