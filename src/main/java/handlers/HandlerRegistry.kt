/*
 * Keeps one format handler per id; a later registration with the same id replaces the earlier one.
 */
package handlers

import android.util.SparseArray
import format.FormatHandler

object HandlerRegistry {


    private val handlers = SparseArray<FormatHandler?>()

    fun getHandler(key: Int):FormatHandler? = handlers.get(key)

    fun registerHandler(handler:FormatHandler) {
        handlers.append(handler.id(), handler)
    }
}
