package track.flutter

import android.util.Log
import com.brilavan.track.TrackManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class TrackPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This channel name must match the one the Dart side uses, or calls never arrive.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "brilavan_track")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops the engine from routing further calls to this instance.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "logEvent" -> {
                // Arguments that are not a map are ignored, but the call is still answered with
                // success.
                if (call.arguments is Map<*, *>) {
                    val map = call.arguments as Map<*, *>
                    // This branch has no catch, so eventId must be sent as a String.
                    val eventId = map["eventId"] as String
                    var attributes:HashMap<String, String> = hashMapOf()
                    if (map["attributes"] != null) {
                        // When attributes are sent, they replace the empty default map.
                        attributes = map["attributes"] as HashMap<String, String>
                    }
                    TrackManager.getInstance().event(eventId, attributes)
                }
            }

            "payWithMoney" -> {
                if (call.arguments is Map<*, *>) {
                    val map = call.arguments as Map<*, *>
                    try {
                        // A Dart int arrives as a boxed integer, a Dart double as a Double. Cast
                        // failures are only logged, and the call still reports success.
                        val money = (map["money"] as Number).toDouble()
                        val payType = map["payType"] as Int
                        TrackManager.getInstance().pay(money, 0.0, payType)
                    } catch (ex: Exception) {
                        Log.e(TrackPlugin::class.simpleName, "payWithMoney error: $ex")
                    }
                }
            }
            else -> {
                // Returning here skips the success reply, so each call is answered exactly once.
                result.notImplemented()
                return
            }
        }
        result.success(null)
    }
}
