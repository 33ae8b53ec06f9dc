/*
 * Checks statistics uploads against a local server. After an event, the attribution the server
 * holds for this android id is stored in MMKV under the group, plan and advertisement keys. Later
 * batches carry the buy channel and campaign id. When the server address answers nothing, the
 * event stays in the local database and is sent once the server starts again.
 */
package com.brilavan.tj.dnstatistics.db

import com.brilavan.core.common.utils.MMKVUtils
import com.brilavan.core.common.utils.StringConfig
import com.brilavan.core.kinetic.common.param.Utils
import com.brilavan.tj.dnstatistics.utils.DNDataUtils
import com.brilavan.track.TrackManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import server.StatsHandler
import testing.bootApp
import testing.until

@RunWith(RobolectricTestRunner::class)
class DNSQLManagerTest {
    @Test
    fun anUploadKeepsTheAttributionThatTheServerHoldsForTheDevice() {
        bootApp(mutableListOf())
        // Attribution is keyed by the android id of the device, so the upload can only match it
        // for this device.
        StatsHandler.attribution[Utils.get_androidid()] =
            mapOf("groupid" to "g1", "planid" to "p1", "creativeid" to "c1", "channel" to "ks", "campaginId" to "cmp9")
        TrackManager.getInstance().event("login", null)
        until { DNDataUtils.getInstance().isSetBuyChannel() }
        assertEquals(
            listOf("g1", "p1", "c1"),
            listOf(StringConfig.dn_group_id, StringConfig.dn_plan_id, StringConfig.dn_advertisement_id).map { MMKVUtils.getString(it, "") }
        )
        // the buy channel goes with later uploads
        TrackManager.getInstance().event("logout", null)
        // "ks" + "cmp9" = "kscmp9" checks the channel and the campaign id in one comparison.
        until { StatsHandler.batches.any { "logout" in it.toString() && it.getString("buy_channel") + it.getString("buy_campaign_id") == "kscmp9" } }

        // neither address answers: the batch is kept and goes once the server is back
        val db = DNSQLManager.getInstance()
        // Waits for an empty queue first, so the count of one below is the offline event alone.
        until { db.data_states == 0 && db.eventCount == 0 }
        System.setProperty("faceplus.server", "http://127.0.0.1:1") // nothing listens there
        TrackManager.getInstance().event("offline", null)
        // One stored event after the failed send shows the batch was kept, not dropped.
        until { db.data_states == 0 && db.eventCount == 1 }
        LocalServer.start()
        // The kept batch must reach StatsHandler after the server starts, without another event
        // being tracked.
        until { StatsHandler.batches.any { "offline" in it.toString() } }
    }
}
