package gates.event

import org.json.JSONException

interface EventTracker {

    @Throws(JSONException::class)
    fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>)

    // copies the values as strings into the given map, or into a new map when none is given
    fun Map<String, Any>.toCompat(map: Map<String, String>? = null): Map<String, String> {
        // The given map must be mutable at runtime; it is filled in place and returned.
        if (map != null) {
            @Suppress("UNCHECKED_CAST")
            val target = map as MutableMap<String, String>
            for ((key, value) in this) {
                target[key] = value.toString()
            }
            return map
        }
        // With no target, a new map is built.
        return toStringMap(this)
    }

}
