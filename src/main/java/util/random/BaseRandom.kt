/*
 * A random source where every draw comes from nextBits, plus a companion that hands each call to
 * Random.Default. The file-level suppression lets this code call kotlin.random's internal
 * checkRangeBounds and fastLog2.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.random

import java.io.Serializable

import kotlin.random.Random
import kotlin.random.checkRangeBounds
import kotlin.random.fastLog2

abstract class BaseRandom {

    /**
     * Must return its bits in the low bitCount bits with all higher bits zero, because the
     * power-of-two path adds the result to from as it is.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * 24 bits fit a Float mantissa exactly, so the result is in [0, 1) and never reaches 1.
     */
    open fun nextFloat(): Float = nextBits(24) / (1 shl 24).toFloat()

    open fun nextInt(): Int = nextBits(32)

    open fun nextIntUntil(until: Int): Int = nextIntBetween(0, until)


    open fun nextIntBetween(from: Int, until: Int): Int {
        // Throws IllegalArgumentException unless until > from, so nextIntUntil needs until > 0.
        checkRangeBounds(from, until)

        val n = until - from

        // Example: from = Int.MIN_VALUE, until = 1 gives n = -2147483647. Int.MIN_VALUE is
        // excluded because it passes the power-of-two test below.
        if (n <= 0 && n != Int.MIN_VALUE) {
            // the range size overflowed Int: draw full ints until one falls inside
            while (true) {
                val rnd = nextInt()
                if (from <= rnd && rnd < until) return rnd
            }
        } else if (n and -n == n) {
            // power of two: take just the needed number of bits
            val nBits = fastLog2(n)
            // Example: from 5, until 13 gives n = 8 and nBits 3, so the result is in 5..12. From
            // Int.MIN_VALUE, until 0 wraps n to Int.MIN_VALUE, giving nBits 31, which covers every
            // negative Int.
            return from + nextBits(nBits)
        } else {
            // reject draws from the incomplete last block to avoid modulo bias
            var v: Int
            // bits lies in [0, 2^31). With n = 10 and bits = 2147483645, bits - v + 9 overflows,
            // so this incomplete block is redrawn.
            do {
                val bits = nextInt().ushr(1)
                // Example: n = 10 and bits = 37 give v = 7. Since 37 - 7 + 9 = 39 is not negative,
                // from + 7 is returned.
                v = bits % n
            } while (bits - v + (n - 1) < 0)
            return from + v
        }
    }


    companion object Default : BaseRandom(), Serializable {
        private val defaultImplementation = Random.Default

        override fun nextBits(bitCount: Int): Int =
            defaultImplementation.nextBits(bitCount)

        override fun nextFloat(): Float =
            defaultImplementation.nextFloat()

        override fun nextInt(): Int =
            defaultImplementation.nextInt()

        override fun nextIntUntil(until: Int): Int =
            defaultImplementation.nextInt(until)

        override fun nextIntBetween(from: Int, until: Int): Int =
            defaultImplementation.nextInt(from, until)
    }
}
