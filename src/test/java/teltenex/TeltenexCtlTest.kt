/*
 * Boots the app and follows the id bundle. It checks the requests the local IdBundleHandler
 * counted, that the uuid is published to EventSettings' primaryFlow, and that TimeProvider stored
 * the install code and activation time. A second request must then be answered from the KvFile
 * cache. Finally it checks that the stored activation time is read as UTC whatever the default
 * time zone.
 */
package teltenex

import app.kvstore.KvFile
import app.time.TimeProvider
import gates.event.EventSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.IdBundleHandler
import java.io.File
import java.util.TimeZone
import testing.bootApp
import testing.untilLater

@RunWith(RobolectricTestRunner::class)
class TeltenexCtlTest {
    @Test
    fun theIdBundleIsFetchedOnceCachedAndPublished() = runBlocking {
        bootApp(mutableListOf())
        // Waits for both the uuid and a non-empty cached bundle file, so the second request below
        // cannot overlap the first fetch.
        untilLater { TeltenexCtl.getUuid().isNotEmpty() && File(KvFile.rootDir, "idid_bundle").length() > 0 }
        // the server saw this device (by its android id) once and gave it this id
        assertEquals(mapOf(TeltenexCtl.getUuid() to 1), IdBundleHandler.requests)
        assertEquals(TeltenexCtl.getUuid(), EventSettings.getInstance().primaryFlow.first())
        assertEquals(InstallEnv().build(), TimeProvider.storedInstallCode)
        // The part of the install code before its first colon is the activation time, compared
        // here as a number.
        assertEquals(InstallEnv().build().substringBefore(':').toLong(), TimeProvider.storedActiveAt)
        // asked again, the bundle comes from the cache
        val again = TeltenexCtl.requestTeltenexRawIdIdBundle().first().getOrThrow()
        assertEquals(TeltenexCtl.getUuid(), again.bundle!!.distinctId)
        assertEquals("android_id", again.bundle!!.trackingType)
        // The count is still 1 after the second request, which shows it never reached the server.
        assertEquals(1, IdBundleHandler.requests.values.sum())
        // the stored activation time is UTC: read in a zone 8 hours off, it is still now
        val zone = TimeZone.getDefault()
        // Asia/Shanghai is UTC+8, so a time read as local would be off by 28,800,000 ms; the drift
        // must stay under 60_000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            TimeProvider.storedActiveAt = System.currentTimeMillis() / 1000
            assertTrue(TimeProvider.getDrift() < 60_000)
        } finally {
            // Restored in finally, so a failed check does not leave the changed zone for later
            // tests.
            TimeZone.setDefault(zone)
        }
    }
}
