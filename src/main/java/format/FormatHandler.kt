/*
 * Contract for one output format. compress reads the image at path and writes the result to out,
 * and id is the number the plugin registers it under.
 */
package format

import android.content.Context
import java.io.OutputStream

/** Compresses an image file into one output format; registered in HandlerRegistry under its id. */
interface FormatHandler {
    fun id(): Int

    fun compress(
        context: Context,
        path: String,
        out: OutputStream,
        minWidth: Int,
        minHeight: Int,
        quality: Int,
        rotate: Int,
        keepExif: Boolean,
        inSampleSize: Int,
        numberOfRetries: Int
    )
}
