/*
 * A single-method supplier, so a Kotlin lambda can stand in for it.
 */
package util

fun interface Supplier<T> {
    fun get(): T
}
