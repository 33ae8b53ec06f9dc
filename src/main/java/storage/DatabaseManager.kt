/*
 * The process's single manager is itself the "default" store, and it caches the other stores by
 * name.
 */
package storage

import java.util.concurrent.ConcurrentHashMap

/** The default store ("default"), and the named stores it opens, one instance per name. */
class DatabaseManager private constructor() : Database("default") {
    private val opened = ConcurrentHashMap<String, Database>()

    /**
     * getOrPut never replaces a stored value, so every caller asking for a name gets the same
     * instance. open("default") returns a separate object over the manager's data.
     */
    fun open(name: String): Database = opened.getOrPut(name) { Database(name) }

    companion object {
        val instance: DatabaseManager by lazy { DatabaseManager() }
    }
}
