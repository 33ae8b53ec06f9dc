/*
 * Gson model of one entry in the slot server's platform list.
 */
package ad.api

import ads.PlatformCredentials
import com.google.gson.annotations.SerializedName

/** One ad network the slot server lists, with the app's credentials there. */
class SlotPlatform {
    @SerializedName("platform") private var platform: String = ""
    @SerializedName("appid") private var appid: String = ""
    @SerializedName("appkey") private var appkey: String = ""

    /**
     * Bundles the three fields into PlatformCredentials; keys absent from the JSON leave the
     * empty-string defaults.
     */
    fun getPlatform() = PlatformCredentials(platform, appid, appkey)
}
