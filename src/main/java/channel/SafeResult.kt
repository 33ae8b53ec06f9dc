/*
 * Wraps a Flutter MethodChannel.Result so that only the first reply is delivered, whether it is
 * success, error or notImplemented; any later reply returns immediately. Each reply clears the
 * stored result and posts delivery to the main looper through one shared handler, so callers can
 * reply from any thread.
 */
package channel

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SafeResult(
    result: MethodChannel.Result?,
    val call: MethodCall? = null
) {
    var result: MethodChannel.Result? = result
        private set

    var replied = false
        private set

    init {
        // Touches the shared main-thread handler on creation.
        mainHandler.hasMessages(0)
    }

    fun notImplemented() {
        if (replied) return
        replied = true
        val r = result
        // The posted lambda uses the captured r, so clearing the field does not affect delivery.
        result = null
        mainHandler.post { r?.notImplemented() }
    }

    fun success(data: Any?) {
        if (replied) return
        replied = true
        val r = result
        result = null
        mainHandler.post {
            // An IllegalStateException thrown while delivering success is swallowed inside the
            // posted task.
            try {
                r?.success(data)
            } catch (_: IllegalStateException) {}
        }
    }

    fun error(code: String, msg: String? = null, details: Any? = null) {
        if (replied) return
        replied = true
        val r = result
        result = null
        mainHandler.post { r?.error(code, msg, details) }
    }

    companion object {
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
