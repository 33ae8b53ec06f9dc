/*
 * Maps each value to its string form; empty input yields emptyMap().
 */
package gates.event

fun EventTracker.toStringMap(map: Map<String, Any>): Map<String, String> =
    if (map.isEmpty()) emptyMap() else map.mapValues { it.value.toString() }
