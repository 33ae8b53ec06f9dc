/*
 * Checks foundation services in the Application that Robolectric creates for each test. The first
 * test checks the order of the library callbacks held by AppHooks, then checks that the LogManager
 * switch decides which log lines reach the xlog file. The second test writes through
 * DatabaseManager and KvFile and reads back, once through fresh Database objects and once through
 * the same KvFile API.
 */
package com.welletec.faceplus

import app.kvstore.KvFile
import app.log.LogConfig
import app.log.LogManager
import com.mc.gates.ad_api.GatesAppCallback
import com.mc.gates.ad_turbo.AdAppCallback
import com.mc.gates.event_mid.EventMidAppCallback
import com.mc.gates.event_sensorsdata.SensorsAppCallback
import com.mc.gates.event_turbo.EventAppCallback
import com.mc.gates.image_turbo.ImageAppCallback
import com.mc.gates.kv_turbo.KvAppCallback
import com.mc.gates.log_turbo.LogAppCallback
import hooks.AppHooks
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.Database
import storage.DatabaseManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    @Test
    fun logLinesReachTheXlogFileOnlyWhileLoggingIsOn() {
        // the app has booted: the hooks hold the library callbacks highest priority first
        val callbacks = AppHooks::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
        // Classes are compared, not instances, so only the registration order is checked; a new or
        // moved callback has to be listed here.
        assertEquals(
            listOf(GatesAppCallback::class, LogAppCallback::class, EventAppCallback::class, EventMidAppCallback::class, KvAppCallback::class, AdAppCallback::class, SensorsAppCallback::class, ImageAppCallback::class),
            (callbacks.get(AppHooks.instance) as List<*>).map { it!!::class }
        )
        val logger = LogConfig.withScope("j13")
        // Written before logging is switched on, so it must not appear in the file.
        logger.info("", "before")
        LogManager.getInstance().setEnabled(true)
        logger.getTaggedLogger("t").warn("on")
        LogManager.getInstance().setEnabled(false)
        logger.info("", "after")
        val lines = File(RuntimeEnvironment.getApplication().filesDir, "xlog/gates.xlog").readLines()
        // Each line is split on its first two spaces and only the rest is kept, dropping the
        // leading fields. The single expected line is the tagged warn: level W, scope j13, tag t,
        // message on. before and after are absent.
        assertEquals(listOf("W/Gates::api:j13: t; on"), lines.map { it.split(' ', limit = 3)[2] })
    }

    @Test
    fun storedValuesAreReadBackByAFreshStore() = runBlocking {
        DatabaseManager.instance.putString("k", "v")
        // gates:udid is a named store kept apart from default, which is where the unnamed
        // putString lands, as the reads below show.
        DatabaseManager.instance.open("gates:udid").putLong("n", 7L)
        assertEquals("v", Database("default").getString("k", ""))
        assertEquals(7L, Database("gates:udid").getLong("n", 0L))
        // collect drains every result the write emits, and each one must be a success.
        KvFile.putString("idid_bundle", "{\"a\":1}").collect { assertTrue(it.isSuccess) }
        assertEquals("{\"a\":1}", KvFile.getString("idid_bundle").first().value)
        // a collector that takes the first result and stops
        assertTrue(KvFile.putString("idid_bundle", "{}").first().isSuccess)
    }
}
