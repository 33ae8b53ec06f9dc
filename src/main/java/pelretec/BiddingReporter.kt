package pelretec

import ads.api.Ad
import app.log.Logger
import reason.ReasonCodes
import ads.report.AdEventReporter

object BiddingReporter {

	@JvmStatic
	fun bidReasonCode(reason: String): Int {
		return ReasonCodes.reasonCode(reason)
	}

	fun reportLoss(ad: Ad, repEcpm: Int, lossCode: Int, errMsg: String, reason: String): Boolean {
		// Non-biddable ads are left unmarked and unreported; false tells the caller.
		if (!ad.isBiddable()) return false
		ad.markLoss(repEcpm, lossCode, errMsg)

		// Any reason other than "toolow" or "timeout", empty included, counts as a cache failure.
		val eventName = when (reason) {
			"toolow" -> "bidding_fail"
			"timeout" -> "bidding_time_fail"
			else -> "bidding_cache_fail"
		}
		AdEventReporter.reportAdResult(ad, eventName)
		Logger.withScope("ad:bid").info("[aid:${ad.aid}]", "loss, rep_ecpm:$repEcpm, reason:$reason, $ad")
		return true
	}

	fun reportWin(ad: Ad, repEcpm: Int): Boolean {
		if (!ad.isBiddable()) return false
		ad.markWin(repEcpm)
		AdEventReporter.reportAdResult(ad, "bidding_succ")
		Logger.withScope("ad:bid").info("[aid:${ad.aid}]", "win, rep_ecpm:$repEcpm, $ad")
		return true
	}
}
