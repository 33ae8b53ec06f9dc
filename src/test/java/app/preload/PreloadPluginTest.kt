/*
 * Drives the media preload plugin through a fake Dart endpoint against a local server. The test
 * listens on the event channel, inits with a 1 MiB cache limit and preloads two urls. Each url
 * must report a result of true, and the first must report 300000 cached bytes. The second must
 * answer isPreloaded, and the cache must hold all 300000 bytes of the first.
 */
package app.preload

import com.welletec.faceplus.Dart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.LocalServer

@RunWith(RobolectricTestRunner::class)
class PreloadPluginTest {
    @Test
    fun preloadsTwoServedUrlsAndReportsEachToDart() {
        val dart = Dart()
        val server = LocalServer.start()
        // The bytes parameter sets the size served, 300000 and 5000, both below the 1 shl 20 =
        // 1048576 byte limit.
        val urls = listOf("$server/media/a.mp4?bytes=300000", "$server/media/b.mp4?bytes=5000")

        dart.call("media_preload/events", "listen")
        dart.call("media_preload", "init", mapOf("maxCacheSize" to (1 shl 20)))
        dart.call("media_preload", "preload", urls)
        val events = { dart.received.filter { it.first == "media_preload/events" }.map { it.third as Map<*, *> } }
        // Reads received under its lock because events can be appended while the check runs.
        testing.until { synchronized(dart.received) { events().count { "result" in it } == 2 } }

        assertEquals(urls.map { mapOf("url" to it, "result" to true) }, events().filter { "result" in it })
        // The progress event for the first url must show all 300000 bytes cached, as a Long.
        assertTrue(events().any { it["url"] == urls[0] && it["bytesCached"] == 300000L })
        assertEquals(true, dart.call("media_preload", "isPreloaded", urls[1]))
        val cache = MediaCacheManager.getInstance(RuntimeEnvironment.getApplication(), 0, null).cache
        assertEquals(300000L, cache.getCachedBytes(urls[0], 0, Long.MAX_VALUE))
    }
}
