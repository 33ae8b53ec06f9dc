/*
 * Runs the ad SDK end to end in the booted app. It covers start-up registering consumers and the
 * mock platform, the pop helper showing the best ad of its placement, a show with no current ad,
 * and overlay spaces that follow an ad in the main screen with a plaque in a pop-up. Shown ads are
 * found by a tag starting with "ad:" and are closed by clicking the button at child index 1.
 */
package com.mc.gates.ad_turbo

import activity.ViewActivityResolver
import ad.ugroup.ImpressionReporter
import ad.log.AdManager
import ad.log.GatesConfig
import ad.log.GatesManager
import admanager.ConsentManager
import ads.AdMeta
import ads.PlatformCredentials
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ads.manager.AdTipAdCallback
import app.ads.manager.SdkRegistry
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.manager.pop.PopContainerActivity
import com.mc.gates.ad_turbo.manager.pop.PopHelperActivity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pelretec.ShowSkuStrategy
import testing.bootApp
import testing.until

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    /** The ad network's view in the activity, if one is shown. */
    private fun adView(activity: Activity): View? = findAd(activity.findViewById(android.R.id.content))

    /**
     * Searches depth first and returns the first view in child order whose String tag starts with
     * "ad:", or null when no view in the tree has one.
     */
    private fun findAd(group: ViewGroup): View? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if ((child.tag as? String)?.startsWith("ad:") == true) return child
            // Returns early only on a non-null result, so the search goes on with later siblings.
            if (child is ViewGroup) findAd(child)?.let { return it }
        }
        return null
    }

    /** Taps the ad's close button. */
    private fun close(ad: View) = (ad as ViewGroup).getChildAt(1).let { (it as Button).performClick() }

    @Test
    fun adSdkStartsWithTheApp() {
        bootApp(mutableListOf())
        // J22: the foreground start inits GatesManager, the runtime initializes, the slot list arrives
        until { GatesManager.instance.hasStarted() && GatesConfig.instance.consumers.any { it is ImpressionReporter } }
        assertTrue(GatesConfig.instance.consumers.any { it is AdTipAdCallback })
        // withTimeout throws if consent is not ready within 10 seconds, which fails the test.
        runBlocking { withTimeout(10_000) { ConsentManager.awaitReady() } }
        // The mock platform must be registered in the SDK registry once start-up is done.
        assertNotNull(SdkRegistry.getInstance().findBySdkInfo(PlatformCredentials("mock", "", "")))
    }

    @Test
    fun popHelperShowsTheBestAdOfItsPlacementAndFinishesWhenClosed() {
        bootApp(mutableListOf())
        // J23: waterfall 12.00 beats the bid of 8.00 and waterfall 5.00
        val pop = Robolectric.buildActivity(PopHelperActivity::class.java).setup().get()
        until { adView(pop) != null }
        val ad = adView(pop)!!
        // The tag ad:9102 identifies the winning ad of the placement.
        assertEquals("ad:9102", ad.tag)
        close(ad)
        // Closing the ad must finish the helper activity.
        until { pop.isFinishing }
    }

    @Test
    fun showWithNoCurrentAdFindsNoPoolAndStops() {
        // J23: a request context without an ad yet gives the show consumer no pool to watch
        var consumed = false
        // A fresh AdStrategy(1) has no current ad, so run() must return without calling the
        // consumer lambda.
        ShowSkuStrategy(AdStrategy(1)) { consumed = true }.run()
        assertFalse(consumed)
    }

    @Test
    fun overlaySpacesShowTheirPlaqueInAPopUp() {
        val main = bootApp(mutableListOf())
        until { GatesManager.instance.hasStarted() }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // J24: space type 5 shows its plaque once the splash is closed, type 6 five seconds into the video
        for ((space, first, second) in listOf(Triple("splash_plaque", "3101", "9201"), Triple("video_plaque", "5101", "9301"))) {
            AdManager.instance.loadAd(AdMeta.create(space), ViewActivityResolver(main.findViewById(android.R.id.content)))
            until { adView(main) != null }
            assertEquals("ad:$first", adView(main)!!.tag)
            // Only the splash is closed to bring on its plaque; the video space's plaque comes
            // without a close.
            if (space == "splash_plaque") close(adView(main)!!)
            // Peeks without consuming, so nextStartedActivity below still returns this intent.
            until { app.peekNextStartedActivity()?.component?.className == PopContainerActivity::class.java.name }
            // The pop-up is built from the recorded intent, so it is the activity the app asked to
            // start.
            val pop = Robolectric.buildActivity(PopContainerActivity::class.java, app.nextStartedActivity).setup().get()
            until { adView(pop) != null }
            assertEquals("ad:$second", adView(pop)!!.tag)
            close(adView(pop)!!)
            until { pop.isFinishing }
            // Closes any ad still in the main screen, or adView(main) would find the old ad for
            // the next space.
            adView(main)?.let(::close)
        }
    }
}
