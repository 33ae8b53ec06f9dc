/*
 * Matching is exact and case-sensitive, so "TooLow" or an empty string gives 3.
 */
package reason

/** Loss codes reported to the ad network for a bid that lost or was dropped from the cache. */
object ReasonCodes {
    fun reasonCode(reason: String): Int = when (reason) {
        "toolow" -> 1 // outbid: price lower than the winner's
        "timeout" -> 2 // expired before it could be shown
        else -> 3 // dropped for another reason
    }
}
