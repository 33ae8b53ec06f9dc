/*
 * The flag is checked before the message is built, so a disabled log costs one read. A null
 * message logs as "null".
 */
package logging

import app.log.LogConfig
import config.CompressConfig

/** Debug log of the image compression plugin, on only when CompressConfig.showLog is set. */
object Logger {
    fun log(msg: Any?) {
        if (CompressConfig.showLog) {
            LogConfig.withScope("compress").debug("", msg.toString())
        }
    }
}
