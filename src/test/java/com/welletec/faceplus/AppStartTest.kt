package com.welletec.faceplus

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import app.lifecycle.FlutterLifecyclePlugin
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun bootsAndOpensMainActivityWithPlugins() {
        val toDart = mutableListOf<String>()
        DartExecutor.listener = DartExecutor.Listener { channel, method, _ -> toDart += "$channel $method" }
        assertTrue(RuntimeEnvironment.getApplication() is CoreApplication)

        // Android installs the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val engine = activity.flutterEngine
        assertTrue(engine.plugins.has(FlutterLifecyclePlugin::class.java))
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        assertEquals(
            listOf("onCreate", "onStart", "onResume").map { "flutter_application_lifecycle $it" },
            toDart
        )

        val replies = mutableListOf<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() { replies += "not implemented" }
        }
        engine.dartExecutor.dispatch("flutter_application_lifecycle", "getPlatformVersion", null, result)
        engine.dartExecutor.dispatch("flutter_application_lifecycle", "other", null, result)
        assertEquals(listOf("Android ${android.os.Build.VERSION.RELEASE}", "not implemented"), replies)
    }
}
