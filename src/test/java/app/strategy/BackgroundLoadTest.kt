/*
 * Serves a config with a waterfall strategy (s1, ecpm 300) and a bidding strategy (s2, ecpm 200),
 * marks the device online, boots the app and waits for the server time. Without any ad request,
 * both pools must each fill to one sku. The bidding pool must then grow to two, which shows its
 * load repeats.
 */
package app.strategy

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.pool2.CacheManager
import app.time.OpenTimeManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AdConfigHandler
import testing.bootApp
import testing.until
import testing.untilLater

/** J26: with no request, the group of the configured bidding strategy preloads its pools and keeps loading in a loop. */
@RunWith(RobolectricTestRunner::class)
class BackgroundLoadTest {
    @Test
    fun groupPreloadsAndLoops() {
        AdConfigHandler.configs[""] = JSONObject("""{"strategys":[{"name":"video_user_p","type":"video","sids":["s1"]},{"name":"video_bid","type":"video","sids":["s2"]}],
            "adSources":[{"platform":"pangle","units":[{"sid":"s1","code":"c1","ecpm":300,"bidding":"0"},{"sid":"s2","code":"c2","ecpm":200,"bidding":"1"}]}]}""")
        // an online device: the app learns the server time at start
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        // Adds both the INTERNET and the VALIDATED capability, so the active network reports a
        // working connection.
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(online).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        bootApp(mutableListOf())
        // A positive server time shows that start-up has reached the network before the pools are
        // checked.
        until { OpenTimeManager.getInstance().getCurrentServerTime() > 0 }

        // Reads the current stock of the pool of a strategy.
        fun size(strategy: String) = CacheManager.poolProvider.getPool(strategy).getSize()
        // value determination on the first slot, then the bidding loop of the main slot
        untilLater { size("video_user_p") == 1 && size("video_bid") == 1 }
        // A second sku in video_bid, with no request taking the first, shows the bidding load ran
        // again.
        untilLater { size("video_bid") == 2 }
    }
}
