/*
 * Drives the server-time worker through a failed and a successful fetch. The network is faked as
 * online and the server address points at a closed port, so coming to the foreground schedules
 * work whose refused request is put back with a delay. Starting LocalServer and cycling the
 * activity through the background then lets the unique ServerTimeWorker succeed and store both
 * open times. await sleeps between looper idles, so work on other threads gets time to finish.
 */
package com.welletec.faceplus

import android.app.job.JobScheduler
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.time.OpenTimeStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.LocalServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServerTimeTest {
    @Test
    fun workerStoresTheServerTimeAndRetriesARefusedRequest() {
        System.setProperty("faceplus.server", "http://127.0.0.1:1") // nothing listens there
        // the device is online (the worker needs a validated network)
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // Installed before the activity is built, so the initializers that androidx.startup
        // registers in the manifest have run by then.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // coming to the foreground, GatesAppCallback asks for the server time
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the refused request puts the worker back, 5 minutes on
        val jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
        // Any pending job with a minimum latency above 60_000 ms counts as the retry: the 5-minute
        // delay, 300_000 ms, passes, and an immediate rerun does not.
        await { jobs.allPendingJobs.any { it.minLatencyMillis > 60_000 } }

        // with the server up, the next return to the foreground fetches the time at once
        LocalServer.start()
        // Pausing, stopping and idling one second of looper time sends the app to the background,
        // so the start and resume below count as a return to the foreground.
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.start().resume()
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // get blocks on the future for the unique work's list; any entry in SUCCEEDED ends the
        // wait.
        await { work.getWorkInfosForUniqueWork("ServerTimeWorker").get().any { it.state == WorkInfo.State.SUCCEEDED } }
        // Both keys must now hold a positive server time; the !! throws and fails the test if
        // either one was never stored.
        assertTrue(OpenTimeStore.getOpenTime("key_last_server_at")!!.serverTime > 0)
        assertTrue(OpenTimeStore.getOpenTime("key_first_start_at")!!.serverTime > 0)
    }

    private fun await(done: () -> Boolean) {
        // 20_000_000_000 ns is 20 s of wall time. Each round idles the main looper and sleeps 50
        // ms, so there are at most about 400 rounds.
        val end = System.nanoTime() + 20_000_000_000
        while (!done()) {
            assertTrue("not there in time", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
