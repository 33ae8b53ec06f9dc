/*
 * Keeps a set of callbacks, each held at most once, and tells an optional listener about every add
 * and remove. Changes and reads go through the instance lock. registerWithLifecycle also adds an
 * observer that unregisters the callback when its owner is destroyed.
 */
package com.mc.gates.ad_turbo.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CallbackRegistry<CB> {

    /**
     * Only the keys matter; the value is the registry itself, used as a non-null marker.
     */
    private val callbackMap = mutableMapOf<CB, Any>()

    @Synchronized
    fun register(callback: CB): Boolean {
        val existing = callbackMap[callback]
        return if (existing != null) {
            return false
        } else {
            callbackMap[callback] = this
            // The listener runs while the lock is held, so no other synchronized call on this
            // registry proceeds until it returns.
            listener?.onRegistered(callback)
            true
        }
    }

    @Synchronized
    fun registerWithLifecycle(callback: CB, lifecycleOwner: LifecycleOwner): Boolean {
        val ok = register(callback)
        if (!ok) return false

        RemoveWithLifecycleObserver(callback, this).observe(lifecycleOwner)
        return true
    }



    val callbacks: Set<CB>
        @Synchronized get() {
            // Returns a copy, so callers can iterate while callbacks are added or removed.
            return callbackMap.keys.toSet()
        }

    @Synchronized
    fun unregister(callback: CB): Boolean {
        return if (callbackMap[callback] != null) {
            callbackMap.remove(callback)
            listener?.onUnregistered(callback)
            true
        } else {
            false
        }
    }


    var listener: Listener<CB>? = null

    interface Listener<CB> {
        fun onRegistered(callback: CB)
        fun onUnregistered(callback: CB)
    }

    private class RemoveWithLifecycleObserver<CB>(
        private val callback: CB,
        private val registry: CallbackRegistry<CB>,
    ) : LifecycleEventObserver {
        fun observe(lifecycleOwner: LifecycleOwner) {
            lifecycleOwner.lifecycle.addObserver(this)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // ON_DESTROY is the event whose target state is DESTROYED.
            if (event.targetState == Lifecycle.State.DESTROYED) {
                registry.unregister(callback)

            }
        }

    }
}
