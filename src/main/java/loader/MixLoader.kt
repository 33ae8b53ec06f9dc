/*
 * A loader that starts and stops, takes load callbacks (optionally tied to a lifecycle owner), and
 * exposes its results as a flow.
 */
package loader

import ads.api.LoadCallback
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** A load stage that loads ads for a strategy. */
interface MixLoader {
    enum class State { READY, STARTED, STOPPED }

    fun start()

    fun stop()

    fun addCallback(cb: LoadCallback)

    fun bindCallback(cb: LoadCallback, owner: LifecycleOwner?)

    /**
     * Unless overridden, this flow completes without emitting anything.
     */
    fun loadFlow(): Flow<Result<Int>> = emptyFlow()
}
