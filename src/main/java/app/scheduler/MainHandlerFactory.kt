/*
 * Builds Android Handlers, preferring asynchronous ones when asked, choosing how by SDK level.
 * When the object initializes it also tries to wrap a main-looper async handler in HandlerContext.
 */
package app.scheduler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds the main-thread dispatcher eagerly; any failure is swallowed.
        val main: HandlerDispatcher? = runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Plain Handler for non-async requests and for SDK levels below JELLY_BEAN.
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Handler(looper)
        }

        // From P on, Handler.createAsync is called reflectively; a reflection failure here is not
        // caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
        }

        // Between JELLY_BEAN and P, the (Looper, Callback, boolean) constructor is called with a
        // null callback and async true.
        try {
            return Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            ).newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Constructor absent. Fall back to non-async Handler.
            return Handler(looper)
        }
    }
}
