/*
 * Reports a bid result for an ad by notifying the ad, sending a tracking event and logging. When
 * the ad is not bidding, both methods return false and do nothing.
 */
package pelretec

import ads.api.Ad
import app.log.LogConfig
import reason.ReasonCodes
import ads.report.AdEventReporter

object BiddingReporter {

	@JvmStatic
	fun bidReasonCode(reason: String): Int {
		return ReasonCodes.reasonCode(reason)
	}

	fun reportLoss(ad: Ad, repEcpm: Int, lossCode: Int, errMsg: String, reason: String): Boolean {
		if (!ad.isBidding) return false
		ad.onBidFail(repEcpm, lossCode, errMsg)

		// "toolow" maps to bidding_fail and "timeout" to bidding_time_fail; every other reason,
		// including an unknown one, maps to bidding_cache_fail.
		val eventName = when (reason) {
			"toolow" -> "bidding_fail"
			"timeout" -> "bidding_time_fail"
			else -> "bidding_cache_fail"
		}
		AdEventReporter.reportAdEvent(ad, eventName, "")
		LogConfig.withScope("ad:bid").info("[aid:${ad.adId}]", "loss, rep_ecpm:$repEcpm, reason:$reason, $ad")
		return true
	}

	fun reportWin(ad: Ad, repEcpm: Int): Boolean {
		if (!ad.isBidding) return false
		ad.onBidSuccess(repEcpm)
		AdEventReporter.reportAdEvent(ad, "bidding_succ", "")
		LogConfig.withScope("ad:bid").info("[aid:${ad.adId}]", "win, rep_ecpm:$repEcpm, $ad")
		return true
	}
}
