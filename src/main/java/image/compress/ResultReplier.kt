/*
 * Makes sure a method-channel result is answered only once and always on the main thread. It also
 * supplies a fixed pool of 8 threads that every subclass instance shares.
 */
package image.compress

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class ResultReplier(private var result: MethodChannel.Result?) {
    private var replied = false

    /**
     * Only the first call delivers its data; later calls return at once. Clearing the field drops
     * the reference to the result after the reply.
     */
    fun reply(data: Any?) {
        if (replied) {
            return
        }
        replied = true
        val r = this.result
        this.result = null
        mainHandler.post { replySuccess(r, data) }
    }

    companion object {
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
        private val executor: ExecutorService = Executors.newFixedThreadPool(
            8
        )

        val sharedExecutor: ExecutorService
            get() = executor

        /**
         * A null result is skipped; only success is ever sent, and failures arrive as null data.
         */
        private fun replySuccess(result: MethodChannel.Result?, data: Any?) {
            result?.success(data)
        }
    }
}
