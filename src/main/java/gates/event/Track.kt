/*
 * Receives an event name together with its params, which may be null.
 */
package gates.event

/** A tracker that TrackManager hands each tracked event to. */
interface Track {
    fun track(event: String, map: Map<String, Any>?)
}
