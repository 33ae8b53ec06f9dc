/*
 * Touching DatabaseManager.instance builds the lazy default store, and nothing more.
 */
package kv

import storage.DatabaseManager

/** Opens the default store when the app first comes to the foreground. */
object KvInit {
    fun start() {
        DatabaseManager.instance
    }
}
