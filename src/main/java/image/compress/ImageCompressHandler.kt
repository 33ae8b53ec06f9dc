/*
 * Handles two Flutter method-channel calls that compress an image on the shared executor. One
 * returns the encoded bytes and the other writes them to a target file and returns its path. Each
 * reads its settings from positional entries in call.arguments and picks a FormatHandler by the
 * format code. It can add the image's EXIF orientation to the requested rotation. Each call
 * replies exactly once, sending null on an unsupported format or any compression error.
 */
package image.compress

import android.content.Context
import config.CompressConfig
import exif.ExifOrientation
import format.FormatHandler
import handlers.HandlerRegistry
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import logging.Logger

class ImageCompressHandler(private val call: MethodCall, result: MethodChannel.Result) : ResultReplier(result) {
    /**
     * Argument positions: 0 path, 1 min width, 2 min height, 3 quality, 4 rotate, 5 auto-correct
     * angle, 6 format, 7 keep EXIF, 8 inSampleSize, 9 retries.
     */
    fun compressAsBytes(context: Context) {
        sharedExecutor.execute {
            val param =
                call.arguments as List<Any>
            val imagePath = param[0] as String
            var minWidth = param[1] as Int
            var minHeight = param[2] as Int
            val quality = param[3] as Int
            val rotate = param[4] as Int
            val autoCorrectionAngle = param[5] as Boolean
            val format = param[6] as Int
            val keepExif = param[7] as Boolean
            val inSampleSize = param[8] as Int
            val numberOfRetries = param[9] as Int
            // A null handler means no handler is registered for this format code.
            val handler: FormatHandler? = HandlerRegistry.getHandler(format)

            if (handler == null) {
                Logger.log("No support format.")
                reply(null)
                return@execute
            }
            var angle: Int
            if (autoCorrectionAngle) {
                // The whole source file is read into memory just to get the EXIF rotation. An
                // unreadable file gives 0, and the compression below then fails and replies null.
                angle = try { ExifOrientation.getOrientation(File(imagePath).readBytes()) } catch (e: Exception) { 0 }
            } else angle = 0

            // The EXIF angle and the requested rotation are added together; for example, EXIF 90
            // plus rotate 180 gives 270.
            val rotationAngle = angle + rotate
            // The EXIF orientation decides whether width and height are swapped
            if (angle == 90 || angle == 270) {
                // Only the EXIF angle causes the swap, not rotate. For example, 1920x1080 with
                // EXIF 90 becomes 1080x1920.
                val tmpVal: Int = minWidth
                minWidth = minHeight
                minHeight = tmpVal
            }
            val outputBuffer: ByteArrayOutputStream = ByteArrayOutputStream()

            try {
                handler.compress(context, imagePath, outputBuffer, minWidth, minHeight, quality, rotationAngle, keepExif, inSampleSize, numberOfRetries)
                // Only runs if compress returned without throwing.
                reply(outputBuffer.toByteArray())
            } catch (ex: Exception) {
                if (CompressConfig.showLog) {
                    ex.printStackTrace()
                }
                reply(null)
            } finally {
                outputBuffer.close()
            }
        }
    }

    /**
     * This call takes different positions: 4 is the target path, so rotate moves to 5,
     * auto-correct to 6, format to 7, keep EXIF to 8, inSampleSize to 9 and retries to 10.
     */
    fun compressToFile(context: Context) {
        sharedExecutor.execute {
            val param =
                call.arguments as List<Any>
            val imagePath = param[0] as String
            var minWidth = param[1] as Int
            var minHeight = param[2] as Int
            val quality = param[3] as Int
            val targetPath = param[4] as String
            val rotate = param[5] as Int
            val autoCorrectionAngle = param[6] as Boolean
            var angle: Int
            if (autoCorrectionAngle) {
                // Here the EXIF read happens before the format is checked, so an unsupported
                // format still pays for reading the file.
                angle = try { ExifOrientation.getOrientation(File(imagePath).readBytes()) } catch (e: Exception) { 0 }
            } else angle = 0
            val format = param[7] as Int
            val keepExif = param[8] as Boolean
            val inSampleSize = param[9] as Int
            val numberOfRetries = param[10] as Int
            val handler: FormatHandler? = HandlerRegistry.getHandler(format)
            var outputStream: OutputStream? = null

            if (handler == null) {
                Logger.log("No support format.")
                reply(null)
                return@execute
            }

            val rotationAngle = angle + rotate
            // The EXIF orientation decides whether width and height are swapped
            if (angle == 90 || angle == 270) {
                val tmpVal: Int = minWidth
                minWidth = minHeight
                minHeight = tmpVal
            }

            try {
                // The target file is opened, and created or truncated, before compression starts.
                outputStream = FileOutputStream(File(targetPath))
                handler.compress(context, imagePath, outputStream,
                    minWidth, minHeight, quality, rotationAngle, keepExif, inSampleSize, numberOfRetries)
                // The reply is the path that was passed in, not the file contents.
                reply(targetPath)
            } catch (ex: Exception) {
                if (CompressConfig.showLog) {
                    ex.printStackTrace()
                }
                reply(null)
            } finally {
                // outputStream is null if FileOutputStream itself threw.
                if (outputStream != null) {
                    outputStream.close()
                }
            }
        }
    }
}
