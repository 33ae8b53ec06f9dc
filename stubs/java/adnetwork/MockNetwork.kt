// Stand-in for the ad network SDKs and their adapters (ad networks are not rebuilt): the slot server's
// "mock" network, and "pangle" (the network that the app names for a source without a platform). Found by
// SdkRegistry (META-INF/services/ads3.SdkInfo) and set up with the app's credentials from the slot list or
// the strategy config. Its ads load only once the network is set up, and load with the ecpm that the
// config gives the rit; a shown ad is a plain view with a close button put into the container's activity.
package adnetwork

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
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

open class MockNetwork(private val platform: String = "mock") : SdkInfo {
    @Volatile
    private var credentials: PlatformCredentials? = null

    override fun getAdPlatform(): String = platform

    override fun initWith(creds: PlatformCredentials) {
        credentials = creds
    }

    override fun create(info: AdInfo): Ad = MockAd(info)

    private inner class MockAd(info: AdInfo) : AbstractBaseAd(info) {
        private val main = Handler(Looper.getMainLooper())
        @Volatile
        private var loaded = false
        private var view: View? = null

        override fun doLoad(code: String, request: AdRequest?): Boolean {
            if (credentials == null) {
                onLoadFail(40001, "network not set up")
                return false
            }
            // the network answers later, on the main thread
            main.post {
                loaded = true
                onAdLoaded(this)
            }
            return true
        }

        override fun doShow(meta: AdMeta, request: AdRequest?, container: AdContainer): Boolean {
            val activity = container.activity
            if (activity == null || activity.isFinishing) {
                onShowFail(40002, "no activity to show in")
                return false
            }
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val ad = FrameLayout(activity).apply { tag = "ad:$unitId" }
            ad.addView(TextView(activity).apply { text = "${info.label} ad $unitId (ecpm $ecpm)" })
            ad.addView(Button(activity).apply {
                text = "Close"
                setOnClickListener {
                    content.removeView(ad)
                    onClose()
                }
            }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
            content.addView(ad, ViewGroup.LayoutParams(-1, -1))
            view = ad
            onShown()
            return true
        }

        override val isReady: Boolean
            get() = loaded

        override val ecpm: Int
            get() = info.ecpm.toInt()

        override fun onBidSuccess(source: Int): Boolean = true

        override fun onBidFail(win: Int, loss: Int, errMsg: String): Boolean = true

        override fun destroy() {
            loaded = false
            view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            view = null
            super.destroy()
        }
    }
}

class PangleNetwork : MockNetwork("pangle")
