/*
 * runCatching hides every failure. A runtime without addSuppressed, or a cause that is the same
 * object as exception (which Throwable rejects), leaves cause unchanged.
 */
package platform

/** Adds a suppressed exception where the runtime offers it (looked up by reflection). */
open class SuppressStrategy {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        runCatching {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(cause, exception)
        }
    }
}
