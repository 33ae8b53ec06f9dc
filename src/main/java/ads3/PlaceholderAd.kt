/*
 * Stub ad whose AdInfo is built from the constructor values and the literal "placeholder". Every
 * operation logs a "not support" warning under the "place" scope. Load, show and both bid hooks
 * return false, isReady reports true and ecpm reports 0. Because doLoad and doShow fail without
 * calling onLoadFail or onShowFail, a load with a non-empty unit code leaves state at LOADING, and
 * an automatic open leaves it at SHOWING.
 */
package ads3

import activity.AdContainer
import ads.AdInfo
import ads.AdMeta
import app.log.LogConfig
import ads.request.AdRequest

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
        LogConfig
            .withScope("place")
            .warn("load", "not support")
        return false
    }

    override fun doShow(meta: AdMeta, request: AdRequest?, container: AdContainer): Boolean {
        LogConfig.withScope("place")
            .warn("show", "not support")
        return false
    }

    override fun onBidSuccess(source: Int): Boolean {
        LogConfig.withScope("place")
            .warn("bidSuc", "not support")
         return false
    }

    override val isReady: Boolean
        get() {
            LogConfig.withScope("place")
                .warn("ready", "not support")
            // Returning true lets open() pass its readiness check and reach doShow, which then
            // returns false.
            return true
        }

    override val ecpm: Int
        get() {
            LogConfig.withScope("place")
                .warn("ecpm", "not support")
         // An ecpm of 0 makes displayEcpm fall back to effectiveEcpm.
         return 0
        }

    override fun onBidFail(win: Int, loss: Int, errMsg: String): Boolean {
        LogConfig.withScope("place")
            .warn("bidFail", "not support")
          return false
    }
}
