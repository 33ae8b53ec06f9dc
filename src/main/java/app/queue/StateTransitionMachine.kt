/*
 * Holds one integer state and, on each change, calls the StateProcess registered for the new
 * state. setState swaps the value while holding the monitor and calls the process only after
 * releasing it.
 */
package app.queue

import app.log.LogConfig
import androidx.collection.SparseArrayCompat

class StateTransitionMachine {

    private var state: Int = -1024
    private val processes: SparseArrayCompat<StateProcess> = SparseArrayCompat()


    private fun notifyTransition(oldState: Int, newState: Int) {
        val processor = processes.get(newState)
        if (processor != null) {
            processor.onTransition(this, oldState, newState)
        } else {
            LogConfig.withScope("machine").error("", "no process found for state [$newState] from [$oldState]")
        }
    }

    /**
     * Setting the current value again returns early without notifying, so a process runs only on
     * an actual change.
     */
    fun setState(newState: Int) {
        var oldState: Int
        if (synchronized(this) {
                oldState = state
                if (oldState == newState) {
                    return
                }
                state = newState
                true
            }) {
            notifyTransition(oldState, newState)
        }
    }


    /**
     * A second registration for the same state replaces the first.
     */
    fun registerProcess(forState: Int, process: StateProcess) {
        processes.put(forState, process)
    }



    fun interface StateProcess {

        fun onTransition(machine: StateTransitionMachine, oldState: Int, newState: Int)

    }
}
