/*
 * Log sink and on/off callback in one. init resolves the xlog directories under the app's cache
 * and files dirs. accept opens or closes xlog's appender with those directories, and write routes
 * each line to xlog by level.
 */
package logsink

import app.device.AppContext
import app.log.LogSink
import callback.Callback
import com.tencent.mars.xlog.Log
import java.io.File

/** Log sink over xlog: lines go to the xlog file while logging is enabled (accept opens / closes it). */
class XlogSink : LogSink, Callback<Boolean> {
    private lateinit var cacheDir: String
    private lateinit var logDir: String

    /**
     * Must run before accept(true). The directories are lateinit, so reading them earlier throws.
     */
    fun init() {
        val context = AppContext.context
        cacheDir = File(context.cacheDir, "xlog").absolutePath
        logDir = File(context.filesDir, "xlog").absolutePath
    }

    override fun accept(enabled: Boolean) {
        if (enabled) Log.appenderOpen(Log.LEVEL_DEBUG, cacheDir, logDir, "gates") else Log.appenderClose()
    }

    override fun write(level: Int, tag: String, msg: String, e: Throwable?) {
        val line = if (e != null) msg + " \n " + android.util.Log.getStackTraceString(e) else msg
        // ERROR, WARN and INFO map to the matching xlog calls; every other level is logged as
        // debug.
        when (level) {
            android.util.Log.ERROR -> Log.e(tag, line)
            android.util.Log.WARN -> Log.w(tag, line)
            android.util.Log.INFO -> Log.i(tag, line)
            else -> Log.d(tag, line)
        }
    }
}
