/*
 * Creates one GsonProvider at construction and returns that same instance from every component()
 * call; coroutine work runs on Dispatchers.Default.
 */
package app.json

import app.env.RtEnv
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The runtime env: Gson from [GsonProvider], work on the default dispatcher. */
class JsonCodec : RtEnv {
    private val gsonSource = GsonProvider()

    override fun component(): RtEnv.GsonSource = gsonSource

    override fun coroutineContext(): CoroutineContext = Dispatchers.Default
}
