/*
 * Derives per-strategy values from the params in AdLoader.config: high ecpm for reporting and for
 * getEcpm, cache timeout, and bid delay. Each one falls back to a default when the config or its
 * params are missing. It also keeps a lock-guarded map of ValueRange per strategy, and strategies
 * without a stored range get one shared default.
 */
package app.strategy

import ads.BundleSerializable
import ads2.ValueRange
import app.waterfall.LoopFrozenCtl
import com.mc.gates.ad_turbo.core.AdLoader
import config.TimeConfig

object StrategyStats {
    private val rangeCache = HashMap<String, ValueRange>()
    /**
     * One shared instance, returned for every strategy without a stored range.
     */
    private val infiniteRange = ValueRange(0x1fffffff, 0)

    fun reportEcpm(strategyName: String, dumper: BundleSerializable) {
        val config = AdLoader.config
        // A null config writes neither key; missing params write "0" for both.
        if(config != null) {
            val params = config.getParams(strategyName)
            if(params == null){
                dumper.putParam("high_ecpm", "0")
            }else{
                dumper.putParam("high_ecpm", params.getHighEcpm().toString())
            }
            dumper.putParam("high_counts", params?.getHighCounts()?.toString() ?: "0")
        }
    }

    fun getTimeout(strategyName: String, count: Int): Long {
        val config = AdLoader.config
        if(config != null) {
            config.getStrategyType(strategyName)
            val params = config.getParams(strategyName)
            if(params != null) {
                // The value is multiplied by 1000, so 5 gives 5000. Zero or a negative value falls
                // back to TimeConfig's default.
                val timeout  = params.getCacheTimeFor(count)
                if(timeout.toInt() > 0) {
                    return timeout.toInt() * 1000L
                }
                return TimeConfig.getDefaultCacheTime()
            }

        }
        return TimeConfig.getDefaultCacheTime()
    }

    fun getEcpm(strategyName: String):Int {
        var result = 0
        val config = AdLoader.config
        if(config != null) {
            val params = config.getParams(strategyName)
            if (params != null) {
                val ecpm = params.getHighEcpm()
                // A null or non-positive ecpm leaves 0, the same result as a missing config or
                // missing params.
                if(ecpm != null && ecpm > 0) {
                    result = ecpm
                }
            }
        }
        return result
    }

    fun getDelayMillis(strategyName: String):Long{
        var result = 0L
        val config = AdLoader.config
        if(config != null){
            val params = config.getParams(strategyName)
            // Missing params keep 30000. A null or non-positive bid interval is replaced by 30,
            // which also gives 30 * 1000 = 30000.
            var delayMillis = 30000L
            if(params != null) {
                var delay  = params.getBidInterval()
                if(delay == null || delay<=0) {
                    delay = 30L
                }
                delayMillis = delay *1000
            }
            val add = LoopFrozenCtl.computeIncrement(strategyName)
            // A non-positive increment keeps the configured delay. Exactly 0x7fffffffL becomes the
            // delay itself. Any other increment is added, so 30000 plus 5000 gives 35000.
            result = when {
                add <= 0L -> {
                    // 不增量，直接用配置值
                    delayMillis
                }
                add == 0x7fffffffL -> {
                    // 直接饱和
                    0x7fffffffL
                }
                else -> {
                    // 在配置上增量
                    delayMillis + add
                }
            }
        }else {
            //没有配置, 给底层策略设定个默认值吧
            result = 30000L
        }

        return result
    }

    fun getRange(strategyName: String):ValueRange {
        synchronized(rangeCache){
            // An unknown name gets infiniteRange without storing it, so a later setRange still
            // takes effect.
            return rangeCache.getOrElse(strategyName){ infiniteRange }
        }

    }

    fun setRange(strategyName: String, range: ValueRange) {
        synchronized(rangeCache){
            // This replaces any earlier range. Reads and writes share the rangeCache lock, because
            // HashMap is not thread-safe.
            rangeCache[strategyName] = range
        }
    }
}
