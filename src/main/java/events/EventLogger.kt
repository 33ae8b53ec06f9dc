/*
 * Logs events under the ev logger scope: send and track each write the event name and map size,
 * and only in EventManager's debug mode also dump every key-value pair.
 */
package events

import app.log.LogConfig
import app.log.Logger
import gates.event.EventManager
import gates.event.EventTracker

class EventLogger : EventTracker, gates.event.Track {
    private val logger: Logger = LogConfig.withScope("ev")


    private fun dumpEvent(ev: String?, m: Map<String, Any>?) {
        val builder = StringBuilder(320)
        // For event click with map {a=1, b=2} this builds (click) [a:1],[b:2], keeping a trailing
        // comma.
        builder.append("(").append(ev).append(") ")
        if (m != null) {
            for ((key, value) in m) {
                builder.append("[")
                    .append(key)
                    .append(":")
                    .append(value)
                    .append("]").append(",")
            }
        }
        val s: String = builder.toString()
        logger.debug("---- p", s)
    }

    override fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>) {
        logger.debug("sm", "ev: " + event + ", m:[" + map.size + "]")
        if (EventManager.instance.debugMode) {
            dumpEvent(event, map)
        }
    }

    override fun track(event: String, map: Map<String, Any>?) {
        // A null map is logged as size 0.
        logger.debug("track", "ev: " + event + ", m:[" + (map?.size ?: 0) + "]")
        if (EventManager.instance.debugMode) {
            dumpEvent(event, map)
        }
    }
}
