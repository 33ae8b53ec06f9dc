/*
 * Boots the app, waits for the ad manager to start, loads the "splash_only" space into the main
 * content view and waits for the view tagged ad:3201 to appear.
 */
package com.mc.gates.ad_turbo

import activity.ViewActivityResolver
import ad.log.AdManager
import ad.log.GatesManager
import ads.AdMeta
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.bootApp
import testing.until

/** J24: a space of type 5 whose rit groups hold no plaque still shows its splash. */
@RunWith(RobolectricTestRunner::class)
class OverlayAloneTest {
    @Test
    fun splashSpaceWithoutPlaqueShowsItsSplash() {
        val main = bootApp(mutableListOf())
        until { GatesManager.instance.hasStarted() }
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        AdManager.instance.loadAd(AdMeta.create("splash_only"), ViewActivityResolver(content))
        // findViewWithTag searches the whole content tree, so the splash can sit at any depth.
        until { content.findViewWithTag<View>("ad:3201") != null }
    }
}
