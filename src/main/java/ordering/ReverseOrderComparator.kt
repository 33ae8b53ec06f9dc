/*
 * Swaps the operands to invert natural order; reversing it returns the natural comparator.
 */
package ordering

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed():Comparator<Comparable<Any>> = NaturalOrderComparator
}
