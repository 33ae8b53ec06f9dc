/*
 * Writes a strategy's name and types into an event parameter map, together with any extra pairs
 * added through putParam.
 */
package ads

import androidx.collection.ArrayMap

/**
 * 策略相关的广告事件参数，可附加额外键值对。
 */
class StrategyParams(
    private val strategyName: String, val strategyType: String,
    private val type: String
) : BundleSerializable {
    /**
     * Putting a key again replaces its earlier value.
     */
    private val extras = ArrayMap<String, String>()

    override fun putParam(key: String, v: String) {
        extras.put(key, v)
    }

    /**
     * 写入策略参数，extras 非空时一并写入。
     */
    override fun fillBundle(bundle: MutableMap<String, Any>): Boolean {
        // The same type goes under adsource_type, ad_type and open_type. Extras are added last, so
        // an extra keyed ad_type overrides it.
        bundle.put("adsource_type", type)
        bundle.put("strategy_name", strategyName)
        bundle.put("strategyType", strategyType)
        bundle.put("ad_type", type)
        bundle.put("open_type", type)
        if (extras.isNotEmpty()) {
            bundle.putAll(extras)
        }
        return true
    }
}
