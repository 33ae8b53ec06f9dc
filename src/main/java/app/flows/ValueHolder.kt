/*
 * Wraps a nullable value whose accessor throws NullPointerException when the value is null.
 */
package app.flows

open class ValueHolder<T>(private val rawValue: T?) {
    val value: T
        get() = rawValue!!
}
