/*
 * Dart-facing thumbnail service. Arguments are read on the calling thread, and the two load
 * methods run on a two-thread pool and answer from there. clearMemory answers at once, and
 * ThumbnailLoader does the actual work.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import channel.SafeResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.util.concurrent.Executors
import model.MediaEntity
import model.ThumbLoadOption

/** Thumbnails for Dart on channel "thumbnail": {path, width, height, format (0 jpeg, 1 png), quality, time}. */
class ThumbnailPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    // Glide's results are waited for, so the loads run off the main thread
    private val executor = Executors.newFixedThreadPool(2)

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "thumbnail")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val path = call.argument<String>("path")
        val width = call.argument<Int>("width") ?: 0
        val height = call.argument<Int>("height") ?: 0
        // Dart ints arrive over the codec as Integer or Long depending on size, so time is read as
        // a Number. A missing width, height or time becomes 0.
        val time = call.argument<Number>("time")?.toLong() ?: 0L
        when (call.method) {
            "loadThumbnailBytes" -> executor.execute {
                // Any format other than 1, including a missing one, gives JPEG; quality defaults
                // to 95.
                val format = if (call.argument<Int>("format") == 1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                // a changed file gets a new cache key
                val entity = MediaEntity(path!!, File(path).lastModified())
                ThumbnailLoader.loadThumbnailBytes(context, entity, width, height, format, call.argument<Int>("quality") ?: 95, time, result)
            }
            // loads into Glide's cache; answers whether it loaded
            "loadThumbnail" -> executor.execute {
                // get() blocks this pool thread until the load finishes, and runCatching turns any
                // failure into false.
                val loaded = runCatching { ThumbnailLoader.loadThumbnail(context, path!!, ThumbLoadOption(width, height, time)).get() }
                SafeResult(result).success(loaded.isSuccess)
            }
            "clearMemory" -> {
                // Runs on the platform thread, outside the pool, and answers null.
                ThumbnailLoader.clearMemory(context)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
