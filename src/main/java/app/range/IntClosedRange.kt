/*
 * Closed Int range with step 1, built on IntProgression. The file-level suppression lets it call
 * that class's internal constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

class IntClosedRange(
    val start: Int,
    val endInclusive: Int
) : IntProgression(start, endInclusive, 1) {
    companion object {
        /** An empty range of values of type Int. */
        private val EMPTY = IntClosedRange(1, 0)

        val empty: IntClosedRange get() = EMPTY
    }

    /**
     * Any two empty ranges are equal whatever their bounds; for example, 5..2 equals 1..0. This
     * matches hashCode, which returns -1 for every empty range.
     */
    override fun equals(other: Any?): Boolean =
        other is IntClosedRange && (isEmpty() && other.isEmpty() || start == other.start && endInclusive == other.endInclusive)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * start + endInclusive)

    override fun isEmpty(): Boolean = start > endInclusive

    operator fun contains(value: Int): Boolean = start <= value && value <= endInclusive

    override fun toString(): String = "$start..$endInclusive"
}
