/*
 * Offers a start() entry point for session tracking; calling it has no effect.
 */
package ad.log

object SessionTracker {
    /** Nothing in the tree reads sessions: no work to start. */
    fun start() {
    }
}
