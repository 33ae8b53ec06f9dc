/*
 * Lets a test call the booted engine as Dart would. The engine comes from bootApp, and the
 * class-level DartExecutor listener is then replaced, so received holds only what the app sends
 * afterwards. call dispatches one method and spins the main looper until the reply is set.
 */
package com.welletec.faceplus

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import testing.bootApp
import testing.until

/** Boots the app as a start does and plays Dart on MainActivity's engine. */
class Dart {
    /** What the app sent to Dart after the boot: channel, method, arguments. */
    val received = mutableListOf<Triple<String, String, Any?>>()
    val engine: FlutterEngine = bootApp(mutableListOf()).flutterEngine

    init {
        // Runs after engine, since Kotlin initialises in text order, so it replaces the listener
        // bootApp set; the lock guards against sends from other threads.
        DartExecutor.listener = DartExecutor.Listener { channel, method, args -> synchronized(received) { received += Triple(channel, method, args) } }
    }

    /** Sends a call and waits for its reply, which may come from another thread through the main looper. */
    fun call(channel: String, method: String, args: Any? = null): Any? {
        var reply: Result<Any?>? = null
        engine.dartExecutor.dispatch(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Result.success(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                // Errors and notImplemented both become AssertionErrors, so getOrThrow fails the
                // test instead of returning a value.
                reply = Result.failure(AssertionError("$errorCode $errorMessage"))
            }
            override fun notImplemented() { reply = Result.failure(AssertionError("not implemented")) }
        })
        until { reply != null }
        return reply!!.getOrThrow()
    }
}
