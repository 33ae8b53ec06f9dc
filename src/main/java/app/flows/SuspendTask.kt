/*
 * Implemented by LoadWorker, whose run() returns only after its load ends.
 */
package app.flows

/** A unit of suspending work. */
interface SuspendTask {
    suspend fun run()
}
