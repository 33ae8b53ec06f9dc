package com.welletec.faceplus

import android.os.Looper
import androidx.startup.InitializationProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Boots the app as a start does and plays Dart on MainActivity's engine. */
class Dart {
    /** What the app sent to Dart: channel, method, arguments. */
    val received = mutableListOf<Triple<String, String, Any?>>()
    val engine: FlutterEngine

    init {
        DartExecutor.listener = DartExecutor.Listener { channel, method, args -> received += Triple(channel, method, args) }
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        engine = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Sends a call and waits for its reply, which may come from another thread through the main looper. */
    fun call(channel: String, method: String, args: Any? = null): Any? {
        var reply: Result<Any?>? = null
        engine.dartExecutor.dispatch(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Result.success(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = Result.failure(AssertionError("$errorCode $errorMessage"))
            }
            override fun notImplemented() { reply = Result.failure(AssertionError("not implemented")) }
        })
        awaitUntil { reply != null }
        return reply!!.getOrThrow()
    }

    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no answer from the app" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
