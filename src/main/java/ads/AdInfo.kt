/*
 * Describes one ad placement and its strategy, and writes them as string-keyed parameters through
 * fillBundle. Strategy type and name fall back to a kind derived from the attached source config.
 * putParam collects extra entries, which fillBundle adds after the fixed keys.
 */
package ads

import app.rit.AdSpaceState
import app.rit.RitConfig
import androidx.collection.ArrayMap
import runtime.AdContext

class AdInfo(val ctxId:String, val name:String, val code:String, val type:String):BundleSerializable {

    constructor(ctx: AdContext, name:String, code:String, type:String) : this(ctx.scid, name, code, type)
    var label:String = ""
    // Falls back to the source name while unset.
    var strategyType:String = ""
        get() = if (field.isEmpty()) {
            getSourceName()
        } else field

    // Falls back to the source name while unset.
    var strategyName:String = ""
        get() = if (field.isEmpty()) {
            getSourceName()
        } else field

    var isBidding = false
    var ecpm = 0L
    var aid = ""
    var adPos = ""
    var discount = 100
    var source: RitConfig? = null
    var strategy: AdSpaceState? = null
    private val extras = ArrayMap<String, String>()

	// Maps the RIT type of the source to a readable ad kind.
	fun getSourceName(): String {
		val mapping = source ?: return ""
		// Unlisted types fall back to their number, e.g. 7 becomes "7".
		return when (mapping.ritType) {
			3 -> "splash"
			5 -> "video"
			9 -> "plaque"
			1 -> "msg"
			else -> mapping.ritType.toString()
		}
	}

	fun copy(): AdInfo {
		val copy = AdInfo(ctxId, name, code, type)
		copy.label = label
		// Reads through the getters, so an unset name is stored in the copy as the resolved source
		// fallback.
		copy.strategyType = strategyType
		copy.strategyName = strategyName
		copy.isBidding = isBidding
		copy.ecpm = ecpm
		copy.adPos = adPos
		copy.discount = discount
		if (extras.isNotEmpty()) {
			copy.extras.putAll(extras as Map<String, String>)
		}
		return copy
	}

	override fun putParam(key: String, v: String) {
		extras[key] = v
	}

	override fun fillBundle(bundle: MutableMap<String, Any>): Boolean {
		bundle["adsource_type"] = type
		bundle["strategy_name"] = strategyName
		bundle["strategyType"] = strategyType
		// ad_type repeats strategyType, so it carries the source fallback too.
		bundle["ad_type"] = strategyType
		bundle["open_type"] = type
		bundle["ad_pos"] = adPos
		bundle["ad_sid"] = name
		bundle["gates__sid"] = ctxId
		bundle["gates__aid"] = aid
		// Extras go in last, so an extra with a fixed key such as ad_pos overwrites that field's
		// value.
		if (extras.isNotEmpty()) {
			bundle.putAll(extras)
		}
		return true
	}

	override fun toString(): String {
		return "[$label, $code]"
	}
}
