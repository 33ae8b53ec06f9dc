/*
 * Flutter entry point for image compression. Attaching registers one BitmapHandler per format and
 * then opens the channel. Each compress call goes to a fresh ImageCompressHandler that holds that
 * call's result, and showLog flips the flag that Logger reads.
 */
package image.compress

import android.content.Context
import android.graphics.Bitmap
import config.CompressConfig
import format.BitmapHandler
import handlers.HandlerRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** Image compression for Dart on channel "flutter_image_compress". */
class ImageCompressPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The context must be set before the channel opens, because every compress call reads it.
        context = flutterPluginBinding.applicationContext
        // format ids as Dart numbers them: jpeg 0, png 1, webp 3
        HandlerRegistry.registerHandler(BitmapHandler(0, Bitmap.CompressFormat.JPEG))
        HandlerRegistry.registerHandler(BitmapHandler(1, Bitmap.CompressFormat.PNG))
        HandlerRegistry.registerHandler(BitmapHandler(3, Bitmap.CompressFormat.WEBP))
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_image_compress")
        // The handlers are already registered at this point, so the first call finds them.
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the call handler is cleared; the registered handlers and the context stay in place.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "compressWithFile" -> ImageCompressHandler(call, result).compressAsBytes(context)
            "compressWithFileAndGetFile" -> ImageCompressHandler(call, result).compressToFile(context)
            "showLog" -> {
                // Dart must send a bare bool here. Any other argument fails the cast and throws.
                CompressConfig.showLog = call.arguments as Boolean
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
