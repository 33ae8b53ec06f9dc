/*
 * Calls the flutter_image_compress channel through the Dart helper, using real images drawn with
 * native graphics. A JPEG tagged as rotated must come back scaled and turned by its EXIF angle. A
 * PNG must be written to the requested path as a PNG. A missing source must answer null from both
 * methods.
 */
package image.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import com.welletec.faceplus.Dart
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Bitmap, Canvas and compress produce real pixels, which the size and
 * colour checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressPluginTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    /** 40x20, left half red, right half blue. */
    private fun image(name: String, format: Bitmap.CompressFormat): File {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // Blue fills the whole bitmap first, then the clip limits the red fill to x 0 to 19, which
        // gives the two halves.
        Canvas(bitmap).apply { drawColor(Color.BLUE); clipRect(0, 0, 20, 20); drawColor(Color.RED) }
        // use closes the stream, so the file is complete before anything reads it.
        return File(dir, name).apply { outputStream().use { bitmap.compress(format, 100, it) } }
    }

    @Test
    fun compressesJpegAndPngByPathTurningByExif() {
        val dart = Dart()
        val jpeg = image("a.jpg", Bitmap.CompressFormat.JPEG)
        // Only the EXIF tag changes; the stored pixels stay 40x20 with red on the left.
        ExifInterface(jpeg).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}") }.saveAttributes()
        val png = image("b.png", Bitmap.CompressFormat.PNG)

        // path, minWidth, minHeight, quality, rotate, autoCorrectionAngle, format, keepExif, inSampleSize, retries
        val bytes = dart.call("flutter_image_compress", "compressWithFile", listOf(jpeg.path, 10, 10, 90, 0, true, 0, false, 1, 0)) as ByteArray
        val turned = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(listOf(10, 20), listOf(turned.width, turned.height))
        // turned a quarter clockwise: the red left half is on top now
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(turned.getPixel(5, 3), turned.getPixel(5, 16)).map(::nearest))

        val target = File(dir, "out.png").path
        // Takes the target path after quality and answers with that path. The PNG carries no EXIF
        // turn, so its output stays landscape.
        val path = dart.call("flutter_image_compress", "compressWithFileAndGetFile", listOf(png.path, 10, 10, 90, target, 0, true, 1, false, 1, 0))
        assertEquals(target, path)
        // inJustDecodeBounds fills in only the size and MIME type, without decoding pixels.
        val out = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(target, it) }
        assertEquals(listOf(20, 10, "image/png"), listOf(out.outWidth, out.outHeight, out.outMimeType))

        // a missing source answers null, also when the EXIF angle is asked for
        val missing = File(dir, "none.jpg").path
        assertEquals(null, dart.call("flutter_image_compress", "compressWithFile", listOf(missing, 10, 10, 90, 0, true, 0, false, 1, 0)))
        assertEquals(null, dart.call("flutter_image_compress", "compressWithFileAndGetFile", listOf(missing, 10, 10, 90, target, 0, true, 0, false, 1, 0)))
    }

    /**
     * Classifies a pixel by its stronger channel, so a JPEG-shifted red still counts as red.
     */
    private fun nearest(c: Int) = if (Color.red(c) > Color.blue(c)) Color.RED else Color.BLUE
}
