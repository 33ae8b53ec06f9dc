// Stand-in for the Pangle ad network (ByteDance's SDK and the app's adapter for it, not in the tree):
// every unit fills once the main thread runs, at the unit's configured ecpm; a filled ad opens in the
// container that it is given.
package com.bytedance.sdk.openadsdk

import activity.AdContainer
import ads.AdInfo
import ads.AdMeta
import ads.PlatformCredentials
import ads.api.Ad
import ads.request.AdRequest
import ads3.AbstractBaseAd
import ads3.SdkInfo
import android.os.Handler
import android.os.Looper

class PangleSdk : SdkInfo {
    override fun getAdPlatform() = "pangle"

    override fun initWith(creds: PlatformCredentials) {}

    override fun create(info: AdInfo): Ad = PangleAd(info)

    class PangleAd(info: AdInfo) : AbstractBaseAd(info) {
        private var filled = false

        override fun doLoad(code: String, request: AdRequest?): Boolean {
            Handler(Looper.getMainLooper()).post {
                filled = true
                onAdLoaded(this)
            }
            return true
        }

        override fun doShow(meta: AdMeta, request: AdRequest?, container: AdContainer): Boolean =
            container.activity != null

        override val isReady: Boolean get() = filled

        override val ecpm: Int get() = info.time.toInt()

        override fun onBidSuccess(source: Int) = isBidding

        override fun onBidFail(win: Int, loss: Int, errMsg: String) = isBidding
    }
}
