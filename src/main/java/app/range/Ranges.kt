/*
 * Same-named versions of standard range helpers: clamping for Int and Long, descending
 * progressions, re-stepping, and an until that yields IntClosedRange. The suppression lets this
 * file call checkStepIsPositive, which is not visible to it otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

fun Int.coerceAtMost(maximumValue: Int): Int {
    return minOf(this, maximumValue)
}

fun Long.coerceAtMost(maximumValue: Long): Long {
    return minOf(this, maximumValue)
}

fun Int.coerceAtLeast(minimumValue: Int): Int {
    return maxOf(this, minimumValue)
}

fun Long.coerceAtLeast(minimumValue: Long): Long {
    return maxOf(this, minimumValue)
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // For example, 15.coerceIn(0, 10) gives 10 and -3 gives 0; a minimum above the maximum throws
    // before any clamping.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.descendingTo(to: Int): IntProgression {
    // Counts down by one to the closed end: 5 descendingTo 2 gives 5, 4, 3, 2, and a start below
    // the end gives an empty progression.
    return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * For example, (10 descendingTo 1).step(3) gives 10, 7, 4, 1; a step of zero or less is rejected
 * before anything is built.
 */
fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // Keeps the progression's direction and replaces only the step size, so a descending
    // progression gets a negative step.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

/**
 * Excludes `to`, e.g. 3 until 5 is 3..4; at Int.MIN_VALUE, to - 1 would wrap around, so an empty
 * range is returned.
 */
infix fun Int.until(to: Int): IntClosedRange {
    if (to <= Int.MIN_VALUE) return IntClosedRange.empty
    return IntClosedRange(this, to - 1)
}
