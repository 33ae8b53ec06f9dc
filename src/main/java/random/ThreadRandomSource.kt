/*
 * Kotlin Random backed by ThreadLocalRandom, fetched on each call so every thread uses its own
 * generator. The file-level suppression lets it extend the internal AbstractPlatformRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadRandomSource : AbstractPlatformRandom() {
    override val impl: Random get() =
        ThreadLocalRandom.current()

    /**
     * Delegates directly, so until is exclusive and from must be less than until.
     */
    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)
}
