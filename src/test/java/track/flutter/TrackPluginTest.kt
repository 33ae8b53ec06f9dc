/*
 * Sends one logEvent and two payWithMoney calls on the brilavan_track channel of a booted engine,
 * then checks the uploaded statistics. The open event must carry its attribute, and the two pay
 * events must be identical whether money came as an int or a double.
 */
package track.flutter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StatsHandler
import testing.bootApp
import testing.ignoreReply
import testing.until

@RunWith(RobolectricTestRunner::class)
class TrackPluginTest {
    @Test
    fun logEventAndPayWithMoneyAreRecordedAndUploaded() {
        // Cleared before booting, so batches left from earlier uploads do not count.
        StatsHandler.batches.clear()
        val dart = bootApp(mutableListOf()).flutterEngine.dartExecutor
        dart.dispatch("brilavan_track", "logEvent", mapOf("eventId" to "open", "attributes" to hashMapOf("from" to "home")), ignoreReply)
        // a whole amount arrives from Dart as an int
        dart.dispatch("brilavan_track", "payWithMoney", mapOf("money" to 6, "payType" to 1), ignoreReply)
        dart.dispatch("brilavan_track", "payWithMoney", mapOf("money" to 6.0, "payType" to 1), ignoreReply)
        // (the app's own foreground events go to the statistics too)
        val events = { StatsHandler.batches.flatMap { b -> List(b.getJSONArray("events").length()) { b.getJSONArray("events").getJSONObject(it) } } }
        // Only the two pay events are waited for; the open event, dispatched first, is expected to
        // be there by then.
        until { events().count { it.getString("event_key") == "pay" } == 2 }
        assertEquals(
            listOf("open [from=home]") + List(2) { "pay [coin=0.0, money=6.0, pay_type=1]" },
            events().filter { it.getString("event_key") in setOf("open", "pay") }.map { e -> e.getJSONObject("event_values").let { v -> "${e.getString("event_key")} ${v.keys().asSequence().sorted().map { "$it=${v[it]}" }.toList()}" } }
        )
    }
}
