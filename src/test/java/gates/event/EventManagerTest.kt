/*
 * Boots the app and sends one event and tracks another. It then reads back the local StatsHandler
 * batches, the Umeng and Sensors recorders and the xlog file. The sent event must reach each
 * listener with the same fields: its own map, the global app_ver, and its scope and type. The
 * tracked event must reach the statistics with only its own map, and each event must leave one log
 * line.
 */
package gates.event

import app.log.LogManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StatsHandler
import testing.bootApp
import testing.untilLater
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EventManagerTest {
    @Test
    fun anEventReachesEachListenerAndATrackedEventEachTracker() {
        bootApp(mutableListOf())
        val sensors = SensorsDataAPI.sharedInstance()
        // the listeners are in place once Sensors has started and bound its user
        untilLater { sensors.distinctId.startsWith("sa") }
        // Logging is switched on so that the event log's lines reach the file read at the end.
        LogManager.getInstance().setEnabled(true)
        // A global setting; it is expected among the values every listener gets for page_open,
        // next to the call's own from=home.
        EventSettings.getInstance().put("app_ver", "1.0")
        EventManager.instance.send("page_open", "app", "click", mapOf("from" to "home"))
        TrackManager.instance.track("pay_click", mapOf("sku" to "vip"))

        // A lambda, so each call rereads the batches uploaded so far; it flattens every batch's
        // events array into one list.
        val tj = { StatsHandler.batches.flatMap { b -> b.getJSONArray("events").let { a -> List(a.length()) { a.getJSONObject(it) } } } }
        val values = { e: JSONObject -> e.keys().asSequence().associateWith { e[it] } }
        untilLater { tj().map { it.getString("event_key") }.containsAll(listOf("page_open", "pay_click")) && sensors.events.any { it["event"] == "page_open" } }
        // event_scope and event_type come from send's second and third arguments, app and click.
        val sent = mapOf("from" to "home", "app_ver" to "1.0", "event_scope" to "app", "event_type" to "click")
        // listeners: the TJ statistics, Umeng, Sensors (with the current distinct id), the event log;
        // the ad SDK adds its common params (gates__v, ad_ugroup ...) to every event
        val own = { m: Map<String, Any?> -> m.filterKeys { it in sent || it == "event" || it == "distinct_id" } }
        assertEquals(sent, own(values(tj().single { it.getString("event_key") == "page_open" }.getJSONObject("event_values"))))
        assertEquals(sent + ("event" to "page_open"), own(MobclickAgent.events.single { it["event"] == "page_open" }))
        assertEquals(sent + mapOf("event" to "page_open", "distinct_id" to sensors.distinctId), own(values(sensors.events.single { it["event"] == "page_open" })))
        // trackers: the brilavan track SDK (to the TJ statistics) and the event log
        assertEquals(mapOf("sku" to "vip"), values(tj().single { it.getString("event_key") == "pay_click" }.getJSONObject("event_values")))
        val log = File(RuntimeEnvironment.getApplication().filesDir, "xlog/gates.xlog").readLines().map { it.split(' ', limit = 3)[2] }
        // Each line is cut at ", m:" to drop the logged map, and the lines are sorted because the
        // test does not fix the order of the two writes.
        assertEquals(listOf("D/Gates::api:ev: sm; ev: page_open", "D/Gates::api:ev: track; ev: pay_click"), log.filter { "api:ev: " in it }.map { it.substringBefore(", m:") }.sorted())
    }
}
