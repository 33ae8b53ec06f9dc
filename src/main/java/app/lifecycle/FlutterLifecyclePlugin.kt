/*
 * Connects a Flutter engine to the Android process lifecycle. On attach it opens the
 * "flutter_application_lifecycle" method channel, makes this plugin its call handler, and
 * registers an AppLifecycleOwner built around that channel with ProcessLifecycleOwner. Detach
 * undoes both, so attach must run first because both fields are lateinit.
 */
package app.lifecycle

import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import com.mitavik.flutter_application_lifecycle.AppLifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterLifecyclePlugin: FlutterPlugin, MethodCallHandler {
    private lateinit var channel : MethodChannel
    private lateinit var observer : AppLifecycleOwner

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_application_lifecycle")
        channel.setMethodCallHandler(this)
        // Observes the whole process lifecycle, not one activity's, until the engine detaches.
        observer = AppLifecycleOwner(channel)
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this plugin after detach.
        channel.setMethodCallHandler(null)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // getPlatformVersion is the only method answered; it returns "Android " followed by
        // Build.VERSION.RELEASE, and any other method is reported as not implemented.
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }
}
