/*
 * Turns an image file into compressed bytes in one format. encode decodes, scales and rotates the
 * image into a byte array. compress writes that array to the stream, first splicing in the
 * source's EXIF for JPEG when asked, and on OutOfMemoryError it retries at a coarser sample size.
 * exifSegment walks the source's JPEG markers to find that EXIF block.
 */
package format

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Decodes the file, scales it down as far as both sides stay at least minWidth x minHeight,
 * rotates it and writes it in [format].
 */
class BitmapHandler(private val id: Int, private val format: Bitmap.CompressFormat) : FormatHandler {
    override fun id() = id

    override fun compress(
        context: Context, path: String, out: OutputStream, minWidth: Int, minHeight: Int, quality: Int,
        rotate: Int, keepExif: Boolean, inSampleSize: Int, numberOfRetries: Int
    ) {
        // Nothing reaches out until encode succeeds, so a failed attempt leaves the stream
        // untouched. Example: inSampleSize 1 with 2 retries tries 1, 2, then 4, and rethrows if 4
        // also runs out of memory.
        val bytes = try {
            encode(path, minWidth, minHeight, quality, rotate, inSampleSize)
        } catch (e: OutOfMemoryError) {
            // each retry decodes at half the size
            if (numberOfRetries <= 0) throw e
            compress(context, path, out, minWidth, minHeight, quality, rotate, keepExif, inSampleSize * 2, numberOfRetries - 1)
            return
        }
        out.write(if (keepExif && format == Bitmap.CompressFormat.JPEG) withExif(context, path, bytes) else bytes)
    }

    private fun encode(path: String, minWidth: Int, minHeight: Int, quality: Int, rotate: Int, inSampleSize: Int): ByteArray {
        val options = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
        val src = BitmapFactory.decodeFile(path, options) ?: throw IOException("cannot decode $path")
        // Sizes here are after inSampleSize. A 4000x3000 decode with minimums of 1000x1000 gives
        // max(0.25, 0.333) = 0.333, so 1333x1000. An 800x600 decode is capped at 1, so it is never
        // enlarged.
        val scale = min(1f, max(minWidth.toFloat() / src.width, minHeight.toFloat() / src.height))
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotate.toFloat())
        }
        val bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        return ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
    }

    /** The source's EXIF segment goes into the new JPEG, its orientation reset (the pixels are turned already). */
    private fun withExif(context: Context, path: String, jpeg: ByteArray): ByteArray {
        val exif = exifSegment(File(path).readBytes()) ?: return jpeg
        val tmp = File.createTempFile("exif", ".jpg", context.cacheDir)
        try {
            // The first two bytes are the new JPEG's start marker, so the source's EXIF block
            // becomes its first segment.
            tmp.writeBytes(jpeg.copyOfRange(0, 2) + exif + jpeg.copyOfRange(2, jpeg.size))
            ExifInterface(tmp).apply { resetOrientation() }.saveAttributes()
            return tmp.readBytes()
        } finally {
            tmp.delete()
        }
    }

    /** The APP1 (EXIF) segment of a JPEG, marker included, or null. */
    private fun exifSegment(jpeg: ByteArray): ByteArray? {
        var i = 2
        while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte() && jpeg[i + 1] != 0xDA.toByte()) {
            // The length is big-endian and counts its own two bytes but not the marker. FF E0 00
            // 10 at i = 2 gives 16, so the next marker is at 2 + 2 + 16 = 20. The walk stops at
            // start of scan (DA), where image data begins.
            val length = (jpeg[i + 2].toInt() and 0xFF shl 8) or (jpeg[i + 3].toInt() and 0xFF)
            if (jpeg[i + 1] == 0xE1.toByte() && String(jpeg, i + 4, 4, Charsets.US_ASCII) == "Exif") return jpeg.copyOfRange(i, i + 2 + length)
            i += 2 + length
        }
        return null
    }
}
