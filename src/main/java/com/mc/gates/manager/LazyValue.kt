/*
 * Caches the result of compute() using double-checked locking on a volatile field, so concurrent
 * first calls run compute only once. set replaces the cached value directly, without taking the
 * lock.
 */
package com.mc.gates.manager

import kotlin.jvm.Volatile

abstract class LazyValue<T> {
    @Volatile
    private var value: T? = null
    private val lock = Any()

    protected abstract fun compute(): T

    fun get(): T {
        val current = value
        if (current != null) {
            return current
        }

        synchronized(lock) {
            // another thread may have computed the value while this one waited
            val existing = value
            if (existing != null) {
                return existing
            }

            // A null result is not cached, so compute runs again on the next get.
            val computed = compute()
            value = computed

            return computed
        }
    }

    fun set(value: T) {
        this.value = value
    }
}
