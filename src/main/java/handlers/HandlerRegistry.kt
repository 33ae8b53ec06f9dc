package handlers

import android.util.SparseArray
import format.Handler2

object HandlerRegistry {


    private val handlers = SparseArray<Handler2?>()

    /**
     * Unregistered ids yield null.
     */
    fun getHandler(key: Int):Handler2? = handlers.get(key)

    fun registerHandler(handler:Handler2) {
        // A repeated id replaces the earlier handler.
        handlers.append(handler.id(), handler)
    }
}
