/*
 * Functional interface, so a Kotlin lambda of three arguments can implement it.
 */
package callbacks

/** Takes three values at once. */
fun interface DumpCallback<A, B, C> {
    fun accept(a: A, b: B, c: C)
}
