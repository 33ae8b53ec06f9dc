/*
 * Removes the first i characters, clamping i to the length.
 */
package text

internal fun String.drop(i: Int): String {
    require(i >= 0) { "Requested character count $i is less than zero." }
    return substring(i.coerceAtMost(length))
}
