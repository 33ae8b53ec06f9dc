/*
 * Boots the app and waits until the Sensors SDK has tracked its install event and holds a profile
 * id. It checks the server url comes from SdkConfig, and that the distinct id derived from the
 * android id is used by the SDK, published on the secondary flow of EventSettings and stamped on
 * the install event. The attribution uuid must become both the profile id and the local id, and an
 * ad shown by the pop helper activity must be tracked.
 */
package analytics.sensorsdata

import com.mc.gates.ad_turbo.manager.pop.PopHelperActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import gates.event.EventSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.commons.codec.digest.DigestUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import teltenex.TeltenexCtl
import testing.bootApp
import testing.untilLater

@RunWith(RobolectricTestRunner::class)
class SensorsTest {
    @Test
    fun sensorsStartsBindsTheDeviceAndTracksTheInstall() = runBlocking {
        bootApp(mutableListOf())
        val sdk = SensorsDataAPI.sharedInstance()
        // Waiting for both the install event and the profile id means every assertion below reads
        // settled SDK state.
        untilLater { sdk.events.any { it.getString("event") == "\$AppInstall" } && sdk.profile.containsKey("distinct_id") }
        assertEquals(SdkConfig.instance.serverUrl, SensorsDataAPI.options.serverUrl)
        // no OAID or IMEI on this device: the id comes from its android id
        val distinctId = "sa" + DigestUtils.md5Hex("9774d56d682e549c")
        assertEquals(distinctId, sdk.distinctId)
        // first() suspends until the flow has a value, which is why the test body runs inside
        // runBlocking.
        assertEquals(distinctId, EventSettings.getInstance().secondaryFlow.first())
        assertEquals(distinctId, sdk.events.single { it.getString("event") == "\$AppInstall" }.getString("distinct_id"))
        // the attribution's user properties are bound to the Sensors user; its id becomes the local id
        assertEquals(TeltenexCtl.getUuid(), sdk.profile["distinct_id"])
        assertEquals(TeltenexCtl.getUuid(), Sensors.instance.getLocalId())
        // an ad's events reach Sensors too (flush on ad events is on by default)
        Robolectric.buildActivity(PopHelperActivity::class.java).setup()
        // The pop helper only needs to be set up; the wait passes once its show event with scope
        // "ad" is tracked.
        untilLater { sdk.events.any { it.getString("event") == "ad_perform_show" && it.getString("event_scope") == "ad" } }
    }
}
