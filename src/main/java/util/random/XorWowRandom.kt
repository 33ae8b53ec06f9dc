/*
 * Produces pseudo-random Ints from five shifting state words plus a running counter that is added
 * to each output.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.random

import java.io.Serializable

import kotlin.random.takeUpperBits

class XorWowRandom(
    private var x: Int,
    private var y: Int,
    private var z: Int,
    private var w: Int,
    private var v: Int,
    private var addend: Int
) : BaseRandom(), Serializable {


    /**
     * With seed1 = 0, v becomes -1, so the non-zero check in init always passes for this
     * constructor.
     */
    constructor(seed1: Int, seed2: Int) : this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4))

    init {
        require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }
        // discard the first outputs so the state gets mixed
        repeat(64) {
            nextInt()
        }
    }

    override fun nextBits(bitCount: Int) = nextInt().takeUpperBits(bitCount)


    override fun nextInt(): Int {
        val t = x
        val s = v

        x = y
        y = z
        z = w
        w = s

        val tp = t xor (t ushr 2)
        val newV = (s xor (s shl 4)) xor (tp xor (tp shl 1))
        v = newV

        // The counter wraps on Int overflow. Each output is the new v plus this counter.
        addend += 362437

        return newV + addend
    }

    private companion object
}
