package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomSource

class ThreadRandomSource : RandomSource() {
    /**
     * Returns the calling thread's generator, which must not be shared with other threads.
     */
    override fun getRandom(): Random =
        ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)
}
