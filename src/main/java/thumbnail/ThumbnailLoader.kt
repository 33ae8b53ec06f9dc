/*
 * Loads bitmaps through Glide: one method returns an unstarted-wait future, and the other blocks
 * to encode a bitmap into bytes and send them back over a Flutter method channel.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import channel.SafeResult
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import model.MediaEntity
import model.ThumbLoadOption

object ThumbnailLoader {
    fun clearMemory(context: Context) {
        Glide.get(context).clearMemory()
    }

    /**
     * Returns at once with a FutureTarget; the caller must call get() to wait for the bitmap.
     * frame picks the video frame at the option's time, and the request runs at low priority.
     */
    fun loadThumbnail(context: Context, path: String, thumbLoadOption: ThumbLoadOption): FutureTarget<Bitmap> {
        return Glide.with(context).asBitmap().apply(
            RequestOptions().frame(thumbLoadOption.time).priority(
                Priority.LOW
            )
        ).load(path)
            .submit(thumbLoadOption.width, thumbLoadOption.height)
    }

    fun loadThumbnailBytes(
        context: Context,
        entity: MediaEntity,
        width: Int,
        height: Int,
        format: Bitmap.CompressFormat,
        quality: Int,
        time: Long,
        result: MethodChannel.Result
    ) {
        val safeResult = SafeResult(result)
        try {
            // get() blocks the calling thread until Glide finishes, and Glide rejects it on the
            // main thread. The signature adds entity.key to the cache key, so a changed key forces
            // a fresh load instead of a cached bitmap.
            val bitmap = Glide.with(context).asBitmap()
                .apply(RequestOptions().frame(time).priority(Priority.IMMEDIATE))
                .load(entity.path)
                .signature(ObjectKey(entity.key))
                .submit(width, height)
                .get()
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(format, quality, outputStream)
            safeResult.success(outputStream.toByteArray())
        } catch (e: Exception) {
            // Any failure, including decode or compress errors, is answered as success with null,
            // so the Dart side receives null rather than an error.
            safeResult.success(null)
        }
    }
}
