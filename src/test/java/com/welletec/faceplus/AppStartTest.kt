/*
 * Boots the app and checks its Flutter wiring: the application class, the lifecycle plugin on the
 * main engine, a resumed process and the lifecycle messages sent to Dart. It then calls the
 * lifecycle channel directly to check the platform version reply and the not-implemented reply.
 * Finally it closes the main activity, waits for the background and opens a new main activity,
 * which must send the same three messages again.
 */
package com.welletec.faceplus

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import app.lifecycle.FlutterLifecyclePlugin
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.bootApp
import testing.untilLater

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun bootsAndOpensMainActivityWithPlugins() {
        // bootApp fills this list with each message sent to Dart, as channel, method and argument.
        val toDart = mutableListOf<String>()
        assertTrue(RuntimeEnvironment.getApplication() is CoreApplication)
        val activity = bootApp(toDart)
        // Idles the main looper so that the messages posted during start-up reach toDart.
        shadowOf(Looper.getMainLooper()).idle()
        val engine = activity.flutterEngine
        assertTrue(engine.plugins.has(FlutterLifecyclePlugin::class.java))
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        assertEquals(
            listOf("onCreate", "onStart", "onResume").map { "flutter_application_lifecycle $it null" },
            toDart
        )

        val replies = mutableListOf<Any?>()
        // Collects every kind of reply in one list, errors by their code and not-implemented as a
        // fixed string, so one assertion checks both replies in order.
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() { replies += "not implemented" }
        }
        engine.dartExecutor.dispatch("flutter_application_lifecycle", "getPlatformVersion", null, result)
        // An unknown method must answer not-implemented.
        engine.dartExecutor.dispatch("flutter_application_lifecycle", "other", null, result)
        assertEquals(listOf("Android ${android.os.Build.VERSION.RELEASE}", "not implemented"), replies)

        // the screen closes (its engine detaches the plugins), the app goes to the background and opens again
        testing.main.pause().stop().destroy()
        untilLater { ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.CREATED }
        // Clears the earlier messages so only those of the new activity are compared.
        toDart.clear()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The same three messages show the plugin attached again to the new activity's engine.
        assertEquals(listOf("onCreate", "onStart", "onResume").map { "flutter_application_lifecycle $it null" }, toDart)
    }
}
