package exif

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * 通过 ExifInterface 读取图片 EXIF 中记录的旋转角度。
 * 用法：val orientation = ExifOrientation.getOrientation(jpegBytes)
 *
 * 返回值：旋转角度，解析失败返回 0。
 */
object ExifOrientation {

    /**
     * 方便从任意 ByteArray 读取旋转角度，失败返回 0。
     */
    fun getOrientation(bytes: ByteArray): Int = try {
        // Any exception, including unreadable or non-EXIF data, yields 0, so callers cannot tell a
        // failure from an unrotated image.
        readOrientation(ByteArrayInputStream(bytes))
    } catch (e: Exception) {
        0
    }

    private fun readOrientation(ins: InputStream): Int {
        val exif = ExifInterface(ins)
        // ExifInterface reports 0, 90, 180 or 270 here.
        return exif.rotationDegrees
    }
}
