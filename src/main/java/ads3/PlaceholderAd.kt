package ads3

import activity.AdContainer
import ads.AdInfo
import ads.AdMeta
import ads.logging.AdLogConfig
import ads.request.AdRequest
import logging.warn

/**
 * Loads and shows nothing. load returns false after onLoadStart, and both bid hooks return false.
 */
class PlaceholderAd(
    ctxId: String,
    type: String,
    position: String
) : AbstractBaseAd(
    info = AdInfo(
        ctxId,
        "placeholder",
        position,
        type
    )
) {
    override fun doLoad(code: String, request: AdRequest?): Boolean {
        AdLogConfig
            .withScope("place")
            .warn("load", "not support")
        return false
    }

    override fun doShow(meta: AdMeta, request: AdRequest?, container: AdContainer): Boolean {
        AdLogConfig.withScope("place")
            .warn("show", "not support")
        return false
    }

    override fun onBidSuccess(source: Int): Boolean {
        AdLogConfig.withScope("place")
            .warn("bidSuc", "not support")
         return false
    }

    /**
     * Because this returns true, open() passes its readiness check and returns doShow's false
     * without any onShowFail.
     */
    override val isReady: Boolean
        get() {
            AdLogConfig.withScope("place")
                .warn("ready", "not support")
            return true
        }

    /**
     * With ecpm 0, displayEcpm falls back to effectiveEcpm.
     */
    override val ecpm: Int
        get() {
            AdLogConfig.withScope("place")
                .warn("ecpm", "not support")
         return 0
        }

    override fun onBidFail(win: Int, loss: Int, errMsg: String): Boolean {
        AdLogConfig.withScope("place")
            .warn("bidFail", "not support")
          return false
    }
}
