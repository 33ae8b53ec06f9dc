/*
 * Singleton that enriches each event with shared parameters and delivers it to every registered
 * listener off the caller's thread. send builds a new map and hands it to a single-threaded scope.
 * addListener shares the listener list with delivery under a read-write lock.
 */
package gates.event

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import androidx.collection.ArrayMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class EventManager private constructor() : EventTracker {
    companion object {

        val instance: EventManager by lazy { EventManager() }

    }

    var debugMode = false

    var selfAnalyse = true
        set(value) {
            field = value
            Log.i("gates:event", "self analyse changed: $value")
        }

    var initialized = false
        private set

    private val lock = ReentrantReadWriteLock()

    private val listeners = ArrayList<EventTracker>()

    // single-threaded background scope for delivering events to listeners
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + SupervisorJob())

    override fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>) {

        val params = ArrayMap<String, Any>()


        // Later puts overwrite earlier keys, so common params override caller values, and
        // event_scope/event_type override both; a caller "event_scope" of "x" with eventScope "ad"
        // ends as "ad".
        params.putAll(map)

        // CommonParams
        params.putAll(EventSettings.getInstance().params)

        params.put("event_scope", eventScope)

        params.put("event_type", eventType)

        EventSettings.getInstance().interpolators.forEach { it.interpolate(event, eventScope, eventType, params) }

        // listeners

        val result = params

        scope.launch {
            lock.read {
                listeners.forEach {
                    // An exception from one listener is swallowed so the remaining listeners still
                    // receive the event.
                    try {
                        it.send(event, eventScope, eventType, result)
                    } catch (ignore: Exception) {
                    }
                }
            }
            // Emptied after every listener returns, so a listener needing the values later must
            // copy them.
            result.clear()
        }

    }

    fun addListener(tracker: EventTracker) {
        lock.write {
            if (listeners.contains(tracker)) {
                return@write
            }
            listeners.add(tracker)
        }
    }

}
