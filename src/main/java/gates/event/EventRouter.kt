/*
 * Stateless facade that forwards events and toCompat calls to the EventManager singleton.
 */
package gates.event

object EventRouter : EventTracker {

    private val manager = EventManager.instance

    override fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>) {
        manager.send(event, eventScope, eventType, map)
    }

    override fun Map<String, Any>.toCompat(map: Map<String, String>?): Map<String, String> =
        with(manager) { this@toCompat.toCompat(map) }

    /**
     * True only for the exact scope strings "ad" and "ad:sd".
     */
    fun isAdScope(scope: String) = scope == "ad" || scope == "ad:sd"

}
