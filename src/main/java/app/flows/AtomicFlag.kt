/*
 * Wraps AtomicBoolean with helpers that change the flag only when its current state matches.
 */
package app.flows

import java.util.concurrent.atomic.AtomicBoolean

class AtomicFlag(initial: Boolean = false) : AtomicBoolean(initial) {
    fun isSet() = get()

    fun tryUnset() = compareAndSet(true, false)

    fun trySet() = compareAndSet(false, true)
}
