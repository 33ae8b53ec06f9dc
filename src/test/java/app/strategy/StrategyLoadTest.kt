/*
 * Serves one strategy, video_b, that combines a waterfall source s1 with a bidding source s2, and
 * maps the reward position to it. After boot the test loads an ad for that position into an
 * activity container and waits until the session shows it. Both units must have loaded, one shown
 * and the other left in the pool, and the log file must record the normal stage stopping.
 */
package app.strategy

import activity.AdContainer
import ads.AdMeta
import ads.AdState
import android.app.Activity
import app.ad.session.AdSession
import app.log.LogManager
import app.pool2.CacheManager
import com.mc.gates.ad_turbo.core.AdLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AdConfigHandler
import testing.bootApp
import testing.until
import java.io.File

/** J25: the strategy config from the ad server drives a load through its stages into the cache, and the session shows it. */
@RunWith(RobolectricTestRunner::class)
class StrategyLoadTest {
    @Test
    fun configuredStrategyLoadsStocksAndShows() {
        AdConfigHandler.configs[""] = JSONObject("""{"strategys":[{"name":"video_b","type":"video","sids":["s1","s2"]}],
            "adSources":[{"platform":"pangle","units":[{"sid":"s1","code":"c1","ecpm":300,"bidding":"0"},{"sid":"s2","code":"c2","ecpm":200,"bidding":"1"}]}],
            "adPositions":[{"name":"reward","strategy":"video_b","strategys":"video_b"}]}""")
        val activity = bootApp(mutableListOf())
        // Logging is enabled so that the stage lines read at the end are written to
        // xlog/gates.xlog.
        LogManager.getInstance().setEnabled(true)
        // Waits until the served config is applied before requesting.
        until { AdLoader.config != null }

        val handle = AdLoader.loadAd(AdMeta(activity, "reward"), object : AdContainer {
            override val activity: Activity get() = activity
        })
        until { handle.getStateLiveData().value == AdState.SHOWN }
        // The session is asked which ad it shows, so the unit in the pool can be told apart from
        // it.
        val shown = (handle as AdSession).getCurrentAd()!!.unitId
        // waterfall layer and bidding source both loaded: one shown, the other stays cached
        until { CacheManager.poolProvider.getPool("video_b").getSize() == 1 }
        // A set comparison accepts either unit being shown, but together they must be exactly c1
        // and c2.
        assertEquals(setOf("c1", "c2"), setOf(shown, CacheManager.poolProvider.getPool("video_b").getFirstSku()!!.adMaterial.unitId))
        // every stage stops once its sources have ended, the normal stage whose source loaded too
        val log = File(activity.filesDir, "xlog/gates.xlog")
        until { log.readLines().any { "STG:normal" in it && it.endsWith("stopped") } }
    }
}
