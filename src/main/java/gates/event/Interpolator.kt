/*
 * Hook that receives a mutable param map, so any changes it makes travel on with the event.
 */
package gates.event

/** Runs on each event before delivery and may change its params. */
fun interface Interpolator {
    fun interpolate(event: String, eventScope: String, eventType: String, map: MutableMap<String, Any>)
}
