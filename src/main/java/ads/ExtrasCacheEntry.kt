/*
 * Implementers add their stats to the given map and return a Boolean result.
 */
package ads

/** A cache that writes its state into an event bundle. */
interface ExtrasCacheEntry {
    fun writeStats(bundle: MutableMap<String, Any>): Boolean
}
