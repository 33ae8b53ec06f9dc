/*
 * Gson model of a network entry: platform name, app id, app key and unit list. Every field is
 * nullable and stays null when its key is missing.
 */
package ads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One ad network of the server ad config, with its units (Gson model). */
class AdSource {
    @Expose @SerializedName("platform") var platform: String? = null
    @Expose @SerializedName("appid") var appid: String? = null
    @Expose @SerializedName("appkey") var appkey: String? = null
    @Expose @SerializedName("units") var units: List<AdUnit>? = null
}
