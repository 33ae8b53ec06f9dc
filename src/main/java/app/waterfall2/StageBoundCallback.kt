/*
 * Keeps the stage this callback is bound to in an atomic reference. attach swaps the new stage in
 * with compare-and-set and binds this callback to it, and detach clears the reference.
 */
package app.waterfall2

import ad.load.worker.BaseStage
import ads.api.LoadCallback
import java.util.concurrent.atomic.AtomicReference

/** A [LoadCallback] that is bound to one stage at a time. */
abstract class StageBoundCallback : LoadCallback {
    private val stageRef: AtomicReference<BaseStage?> = AtomicReference<BaseStage?>()

    fun attach(strategy: BaseStage) {
        val old: BaseStage? = stageRef.get()
        // If another thread changed the reference between the get and this set, the call returns
        // without binding.
        if (!stageRef.compareAndSet(old, strategy)) {
            return
        }
        if (old != null) {
            old.addCallback(this)
        }
        strategy.bindCallback(this, null)
    }

    fun detach() {
        val old: BaseStage? = stageRef.get()
        if (stageRef.compareAndSet(old, null) && old != null) {
            old.addCallback(this)
        }
    }
}
