/*
 * Carries one ad state change with its placement type, source type, ecpm and aid; toString labels
 * it UGroupEvent.
 */
package ad.ugroup

import ads.AdState

data class AdEvent(
    val adState: AdState,
    val stgType: String,
    val adSourceType: String,
    val ecpm: Int,
    var aid: String
) {
    override fun toString(): String {
        return "UGroupEvent(adState=$adState, stgType=$stgType, adSourceType=$adSourceType, ecpm=$ecpm, aid=$aid)"
    }
}
