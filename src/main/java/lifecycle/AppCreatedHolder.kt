/*
 * Turns the process's ON_CREATE event into a flow, with one holder built lazily by the first
 * getInstance call.
 */
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter

/** Whether the app's process has been created (ProcessLifecycleOwner ON_CREATE). Build it on the main thread. */
class AppCreatedHolder private constructor() {
    /**
     * Set once and never reset. As a StateFlow it hands each new collector its current value, so
     * flag() emits true at once after creation and waits until then otherwise.
     */
    private val created = MutableStateFlow(false)

    init {
        // A newly added observer is brought up to the current state, so ON_CREATE still arrives
        // when the holder is built late.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) created.value = true
        })
    }

    /** Emits true once the app is created. */
    fun flag(): Flow<Boolean> = created.filter { it }

    companion object {
        private val holder by lazy { AppCreatedHolder() }

        fun getInstance() = holder
    }
}
