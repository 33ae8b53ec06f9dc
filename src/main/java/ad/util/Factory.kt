/*
 * Single-method interface, so a Kotlin lambda can serve as the key-to-value builder.
 */
package ad.util

/** Makes the value for a key. */
fun interface Factory<K, V> {
    fun apply(key: K): V
}
