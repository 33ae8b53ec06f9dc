/*
 * Boots the app and sends it to the background and back twice, then checks that exactly one
 * impression reporter and one tip callback are registered. It then posts two shown plaques to the
 * global state record. These must produce one "plaque_show_2" event with the daily totals, and a
 * user-group report that counts two shows.
 */
package ad.state

import ad.log.GatesConfig
import ad.ugroup.ImpressionReporter
import ad.ugroup.UGroupManager
import ads.AdMeta
import ads.AdState
import ads3.PlaceholderAd
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.manager.AdTipAdCallback
import com.mc.gates.ad_turbo.core.AdStrategy
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.bootApp
import testing.main
import testing.until
import testing.untilLater

/** J28: shown ads posted to the state record are counted once for the user group, after returns to the foreground too; the daily milestones reach the event listeners. */
@RunWith(RobolectricTestRunner::class)
class AdReportTest {
    @Test
    fun shownPlaquesAreCountedAndTheirMilestonesSent() {
        val activity = bootApp(mutableListOf())
        // Waits until start-up has registered the impression consumer, so the count below measures
        // extra registrations, not a slow start.
        until { GatesConfig.instance.consumers.any { it is ImpressionReporter } }
        // the runtime starts once, however often the app comes back to the foreground
        repeat(2) {
            main.pause().stop()
            // Each cycle waits for the process to reach CREATED, so the later restart is a real
            // return to the foreground.
            untilLater { ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.CREATED }
            main.restart().resume()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // One of each consumer type after two returns shows the runtime did not register its
        // consumers again.
        assertEquals(listOf(1, 1), listOf(ImpressionReporter::class, AdTipAdCallback::class).map { c -> GatesConfig.instance.consumers.count { c.isInstance(it) } })
        val ctx = AdStrategy("7").apply { strategyType = "plaque" }
        val meta = AdMeta(activity, "lottery_plaque")
        repeat(2) {
            val ad = PlaceholderAd("7", "plaque", "lottery_plaque")
            // The ids a0 and a1 make these two separate shows, so the milestone counts both.
            GlobalAdStateRecord.instance.putState(meta, ctx, AdState.SHOWN, "a$it", null, ad, null)
        }
        until { MobclickAgent.events.any { it["event"] == "plaque_show_2" } }
        val sent = MobclickAgent.events.single { it["event"] == "plaque_show_2" }
        // Each value is turned into a string, so numeric and string properties compare alike:
        // scope "ad", with 2 shows in total and 2 today.
        assertEquals(listOf("ad", "2", "2"), listOf(sent["event_scope"], sent["ad_show_times_all"], sent["ad_show_times_today"]).map { "$it" })
        // The report counts each show once even though the app came back to the foreground twice.
        assertEquals(2, UGroupManager.getInstance().createReport(true).getRewardIpu())
    }
}
