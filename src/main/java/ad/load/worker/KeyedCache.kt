/*
 * Lazily creates and memoizes one value per string key through the given factory, doing both the
 * lookup and the creation while holding the map's lock.
 */
package ad.load.worker

import ad.util.Factory

class KeyedCache<T>(private val creator: Factory<String, T>) {

    private val cache = HashMap<String, T>()
    fun get(key: String): T {
        return getOrCreate(key)
    }

    fun getOrCreate(key: String): T {
        synchronized(cache) {
            var base = cache[key]
            if (base == null) {
                base = creator.apply(key)
                cache[key] = base
            }
            return base!!
        }
    }

}
