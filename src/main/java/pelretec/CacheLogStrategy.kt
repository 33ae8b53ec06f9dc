package pelretec

import runtime.AdContext
import ads.AdMeta
import ads.ExtrasCacheEntry
import androidx.collection.ArrayMap
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.asAdStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger
import app.pool2.CacheManager
import ads.report.AdEventReporter
import app.sku.ConsumeCallback
import app.sku.ObservableSkuList

/**
 * 上报当前点位的缓存情况
 */
class CacheLogStrategy(
    ctx: AdContext,
    private val entry: AdMeta?,
    map: Map<String, Any>
) : StrategyBase(ctx), ConsumeCallback, Runnable {

    /**
     * Applied last in onReady, so these keys override source extras and "location".
     */
    private val extras: Map<String, Any> = map

    /**
     * Only reports; always returns true and never removes skus.
     */
    override fun onReady(source: ObservableSkuList): Boolean {
        // 扩展数据
        val extras = ArrayMap<String, Any>()
        if (source is ExtrasCacheEntry) {
            source.appendExtras(extras)
        }

        // The constructor entry wins over the current ad; with neither, location is "unknown".
        val entry = entry ?: context.asAdStrategy().adMeta
        val position = entry?.adPos ?: "unknown"
        extras["location"] = position

        if (this.extras.isNotEmpty()) {
            extras.putAll(this.extras)
        }
        AdEventReporter.trackEvent("if_cache_ad", "ad", extras)
        return true
    }

    override fun run() {
        val entry = context.asAdStrategy().adMeta
        // With no current ad the empty position is looked up, which normally gives no strategy
        // key.
        val adPosition = entry?.adPos ?: ""
        val positionStrategy = AdLoader.config?.getStrategyForPosition(adPosition)
        val strategyKey = positionStrategy?.key
        if (strategyKey == null) {
            Logger.withScope("consume:log").tag().warn("$context; no cache for [$strategyKey]")
            return
        }

        val pool = CacheManager.poolProvider.poolFor(strategyKey)
        // Reporting runs in a coroutine, so run() returns before the event is sent.
        GatesRuntime.scope.launch(Dispatchers.a()) {
            onReady(pool)
        }
    }
}
