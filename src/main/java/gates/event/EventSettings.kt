/*
 * Process-wide settings singleton whose params and interpolators EventManager applies to every
 * event it sends.
 */
package gates.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import androidx.collection.ArrayMap

@Suppress("unused")
class EventSettings private constructor() {
    companion object {

        private val holder by lazy { EventSettings() }

        fun getInstance(): EventSettings = holder

    }

    val params: MutableMap<String, String> = ArrayMap<String, String>()

    var primaryFlow: Flow<String> = emptyFlow()

    var secondaryFlow: Flow<String> = emptyFlow()

    val interpolators: MutableList<Interpolator> = ArrayList()

    /**
     * Overwrites any existing value for the key and returns this so puts can be chained.
     */
    fun put(key: String, value: String): EventSettings {
        params[key] = value
        return this
    }

    fun addInterpolator(interpolator: Interpolator) {
        // Equal interpolators are ignored, so each one runs once per event.
        if (!interpolators.contains(interpolator)) {
            interpolators.add(interpolator)
        }
    }

}
