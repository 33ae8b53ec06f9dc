/*
 * Contract that every network adapter's ad implements. It loads with a callback, opens into a
 * container with an open callback, reports bid outcomes, and exposes its unit, source and ecpm
 * values for pricing. getSeq returns -1 unless an ad overrides it.
 */
package ads.api

import activity.AdContainer
import ads.AdMeta
import ads.BundleSerializable
import ads.request.AdRequest

/** One ad of an ad network: loads, shows and takes part in bidding. */
interface Ad : BundleSerializable {
    var adId: String
    val unitId: String
    val isBidding: Boolean
    val sourceName: String
    val displayEcpm: Int
    val effectiveEcpm: Int
    val ecpm: Int
    val isReady: Boolean

    fun open(meta: AdMeta, request: AdRequest?, container: AdContainer, callback: OpenCallback): Boolean

    fun load(request: AdRequest?, adLoadCallback: LoadCallback): Boolean

    fun putExtra(key: String, value: String)

    fun destroy()

    fun markTimeout()

    fun markClick()

    fun getRawType(): String

    fun getInfoPair(): Pair<String, String>

    fun onBidSuccess(source: Int): Boolean

    fun onBidFail(win: Int, loss: Int, errMsg: String): Boolean

    fun getSeq(): Int = -1
}
