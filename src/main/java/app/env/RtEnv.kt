/*
 * Supplies a Gson instance through GsonSource and the coroutine context that environment work runs
 * in.
 */
package app.env

import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext

/** The runtime environment: its JSON source and the context it runs work on. */
interface RtEnv {
    fun component(): GsonSource

    fun coroutineContext(): CoroutineContext

    interface GsonSource {
        fun gson(): Gson
    }
}
