/*
 * Collects ad units of one ecpm in the order added; getSources maps a missing sid to an empty
 * string, keeping one entry per unit.
 */
package ads

/** The units of one ecpm layer of a strategy. */
class LayerPool(private val ecpm: Int) {
    private val units = mutableListOf<AdUnit>()

    fun add(unit: AdUnit) {
        units.add(unit)
    }

    fun getEcpm() = ecpm

    /** The sids of the layer's units. */
    fun getSources(): List<String> = units.map { it.getSid() ?: "" }
}
