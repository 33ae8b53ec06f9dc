/*
 * Contract for a repeating job: a suspending work step that returns a Boolean, a result hook, a
 * loop switch, and the interval and delay before the next run.
 */
package loop

/**
 * A job that ProxyWorker runs by class name (needs a public no-arg constructor) and reschedules
 * while isLoopEnabled() is true.
 */
interface ILoopWorker {
    suspend fun work(): Boolean

    fun onWorkResult(ok: Boolean)

    fun isLoopEnabled(): Boolean

    fun nextLoopInterval(ok: Boolean): Long

    /** Delay in ms before the next run, from the interval given by nextLoopInterval. */
    fun getLoopDelay(interval: Long): Long = interval
}
