/*
 * Writes a 160x80 JPEG and asks the thumbnail channel, through the Dart helper, for a 40x20
 * thumbnail. It checks only the size and type of the returned bytes, which come back as PNG
 * although the source was JPEG.
 */
package thumbnail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.welletec.faceplus.Dart
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailPluginTest {
    @Test
    fun thumbnailComesBackAsBytesOfTheRequestedSize() {
        val dart = Dart()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        file.outputStream().use { Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        val args = mapOf("path" to file.path, "width" to 40, "height" to 20, "format" to 1, "quality" to 100)
        val bytes = dart.call("thumbnail", "loadThumbnailBytes", args) as ByteArray
        // inJustDecodeBounds fills in only the size and MIME type; 40x20 is a quarter of 160x80 on
        // each side.
        val thumb = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, it) }
        assertEquals(listOf(40, 20, "image/png"), listOf(thumb.outWidth, thumb.outHeight, thumb.outMimeType))
    }
}
