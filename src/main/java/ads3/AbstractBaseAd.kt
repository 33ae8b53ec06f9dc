/*
 * Implements the shared load and show lifecycle for ads, leaving only the network-specific work to
 * subclasses. load() stores the caller's LoadCallback, fires onLoadStart, rejects an empty unit
 * code and then hands off to doLoad; open() stores the OpenCallback, fires onShow unless manual
 * open is on, checks isReady and hands off to doShow. Subclasses report progress through the onXxx
 * callbacks implemented here. Each callback stamps times into the shared AdStats, moves state
 * (which triggers onStateChanged) and forwards to the stored callback. fillBundle later flattens
 * AdInfo, the stats and the extras into one reporting map, and destroy drops both callbacks.
 */
package ads3

import activity.AdContainer
import ad.log.GatesManager
import ads.AdInfo
import ads.AdMeta
import ads.AdState
import ads.api.Ad
import ads.api.LoadCallback
import ads.api.OpenCallback
import app.log.LogConfig
import ads.request.AdRequest
import androidx.annotation.CallSuper
import androidx.collection.ArrayMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class AbstractBaseAd(
    open val info: AdInfo
) : Ad, LoadCallback, OpenCallback {

    /**
     * Starts empty; while it stays empty, toString leaves out the aid and discount parts, and
     * fillBundle reports an empty gates__aid.
     */
    override var adId: String = ""
    private var loadCallback: LoadCallback? = null
    private var openCallback: OpenCallback? = null
    private var adStatus = 0
    private var manualOpen = false
    /**
     * String pairs collected by putExtra; fillBundle copies all of them into the bundle and
     * repeats a few under second key names.
     */
    private val extras = ArrayMap<String, String>()
    /**
     * Only the "ad_unit_id" entry is read here, and fillBundle reports it as raw_rit_id.
     */
    open val extraParams: Map<String, Any> = ArrayMap<String, Any>()
    val stats = AdStats()
    private val loaded = AtomicBoolean(false)

    open var state: AdState = AdState.INITIALIZED
        /**
         * The value is stored before onStateChanged runs, so an override reading state already
         * sees the new value.
         */
        protected set(value) {
            field = value
            onStateChanged(value)
        }

    protected open fun onStateChanged(state: AdState) {}

    /**
     * When true, open() only logs and skips the automatic onShow(), so state does not move to
     * SHOWING at this point.
     */
    protected open fun isManualOpen(): Boolean = manualOpen

    override fun open(
        meta: AdMeta,
        request: AdRequest?,
        container: AdContainer,
        callback: OpenCallback
    ): Boolean {
        // The callback is stored first so that the onShow and onShowFail calls below already reach
        // the caller.
        openCallback = callback
        if (!isManualOpen()) {
            onShow()
        } else {
            LogConfig
                .debug("AbstractBaseAd", "manual open start!!!")
        }
        // Readiness is checked after onShow, so an ad that is not ready goes SHOWING then
        // SHOW_FAIL, and the caller sees onShow followed by onShowFail with code -1.
        if (!isReady) {
            onShowFail(-1, "show error, isReady is false")
            return false
        }
        return doShow(meta, request, container)
    }

    override fun load(
        request: AdRequest?,
        adLoadCallback: LoadCallback
    ): Boolean {
        // Stored first so that onLoadStart and a possible onLoadFail below reach the caller.
        loadCallback = adLoadCallback
        onLoadStart()
        val code = unitId
        // An empty info.code fails at once with code -1, leaving state at LOAD_FAIL, and doLoad is
        // never called.
        if (code.isEmpty()) {
            onLoadFail(-1, "code[$code] is empty")
            return false
        }
        return doLoad(code, request)
    }

    abstract fun doLoad(code: String, request: AdRequest?): Boolean

    abstract fun doShow(meta: AdMeta, request: AdRequest?, container: AdContainer): Boolean

    override fun putExtra(key: String, value: String) {
        extras[key] = value
    }

    @CallSuper
    override fun destroy() {
        // Logs only after GatesManager has initialized.
        if (GatesManager.instance.initialized) {
            LogConfig
                .debug("AbstractBaseAd", "on destroy [$this]")
        }
        // After this, the lifecycle callbacks still update stats and state but notify nobody.
        loadCallback = null
        openCallback = null
    }

    override val unitId: String
        get() = info.code

    val clickTime: Long = 0L

    @CallSuper
    override fun onAdLoaded(ad: Ad) {
        // Together with loadStartTime, this gives stats.loadDuration.
        stats.loadEndTime = stats.currentTime
        state = AdState.LOADED
        loaded.set(true)
        loadCallback?.onAdLoaded(ad)
    }

    @CallSuper
    override fun onLoadFail(code: Int, msg: String) {
        stats.loadEndTime = stats.currentTime
        stats.errorCode = code
        stats.errorMsg = msg
        state = AdState.LOAD_FAIL
        loadCallback?.onLoadFail(code, msg)
    }

    @CallSuper
    override fun onLoadStart() {
        // Uses the same clock as stats.currentTime, so the durations computed from these stamps
        // are consistent.
        stats.loadStartTime = System.currentTimeMillis()
        state = AdState.LOADING
        loadCallback?.onLoadStart()
    }

    @CallSuper
    override fun onShow() {
        state = AdState.SHOWING
        stats.showStartTime = stats.currentTime
        openCallback?.onShow()
    }

    @CallSuper
    override fun onShowFail(code: Int, msg: String) {
        // Show failures go into the reserved fields, so errorCode and errorMsg keep holding only
        // the load failure.
        state = AdState.SHOW_FAIL
        stats.reservedCode = code
        stats.reservedMsg = msg
        openCallback?.onShowFail(code, msg)
    }

    @CallSuper
    override fun onShown() {
        stats.showEndTime = stats.currentTime
        // renderTime is set to the same moment as showEndTime, so waitDuration equals
        // showDuration, and clickDelay and closeDelay are measured from when the ad was shown.
        stats.renderTime = stats.showEndTime
        state = AdState.SHOWN
        openCallback?.onShown()
    }

    @CallSuper
    override fun onClose() {
        stats.closeTime = stats.currentTime
        state = AdState.CLOSED
        openCallback?.onClose()
    }

    @CallSuper
    override fun markTimeout() {
        // Only records the time; state and callbacks are left unchanged.
        stats.timeoutTime = stats.currentTime
        LogConfig
            .debug("AbstractBaseAd", "mark timeout [$this]")
    }

    override fun markClick() {
        stats.clickTime = stats.currentTime
    }

    override fun getRawType(): String = info.type

    override val isBidding: Boolean
        get() = info.isBidding

    override val sourceName: String
        get() = info.label

    open val discount: Int
        get() = info.discount

    // ecpm falls back to the effective ecpm, then the discount percentage is applied
    override val displayEcpm: Int
        get() {
            // Example: with ecpm 0, effectiveEcpm 500 and discount 80, target is 500 * 80 / 100 =
            // 400. Integer division truncates, so 7 at 50 gives 3. A discount of 100, or a target
            // of 0 or below, returns the target unchanged.
            var target = ecpm.takeIf { it > 0 } ?: effectiveEcpm
            val weight = discount
            if (target > 0 && weight != 100) {
                target = target * weight / 100
            }
            return target
        }

    override val effectiveEcpm: Int
        get() = info.ecpm.toInt()

    override fun getInfoPair(): Pair<String, String> =
        info.strategyName to info.strategyType


    @CallSuper
    override fun fillBundle(bundle: MutableMap<String, Any>): Boolean {
        // Both duration keys are added only when the computed duration is positive, so with unset
        // stamps they are left out entirely.
        val loadDuration = stats.loadDuration
        if (loadDuration > 0L) bundle["ad_load_duration"] = loadDuration.toString()
        val showDuration = stats.showDuration
        if (showDuration > 0L) bundle["ad_show_duration"] = showDuration.toString()
        bundle["adsource_type"] = info.type
        bundle["ecpm"] = displayEcpm.toString()
        bundle["strategy_name"] = info.strategyName
        bundle["strategyType"] = info.strategyType
        // Set to strategyType here, but overwritten with strategy.price further down whenever
        // info.strategy is non-null.
        bundle["ad_type"] = info.strategyType
        bundle["open_type"] = info.type
        bundle["ad_pos"] = info.adPos
        bundle["ad_sid"] = info.name
        // A nonzero adStatus takes precedence; while it is 0, the weight of the current state is
        // reported.
        bundle["ad_status"] = (adStatus
            .takeIf { it != 0 }
            ?: state.weight)
            .toString()
        bundle["gates__sid"] = info.ctxId
        bundle["gates__aid"] = adId

        // These keys are added only when info.strategy is present. Unlike "ecpm", rit_id_ecpm and
        // impression_order are stored as numbers rather than strings.
        info.strategy?.let { strategy ->
            bundle["space_id"] = strategy.spaceId
            bundle["space_id_name"] = strategy.spaceName
            bundle["space_id_type"] = strategy.spaceType
            bundle["space_request_id"] = strategy.requestId
            bundle["ad_module_name"] = strategy.moduleName
            bundle["rit_request_id"] = this.adId
            bundle["ad_type"] = strategy.price
            bundle["rit_id"] = info.name
            bundle["source_name"] = info.label
            bundle["rit_id_ecpm"] = displayEcpm
            bundle["crowd_id"] = strategy.id
            bundle["bidding_type"] = this.info.source?.biddingType ?: "unknown"
            bundle["impression_order"] = this.info.source?.position ?: -1
        }
        (extraParams.takeIf { it.isNotEmpty() })
            ?.get("ad_unit_id")
            ?.let { bundle["raw_rit_id"] = it.toString() }
        // Extras are merged last, so an extra whose key matches an earlier field replaces that
        // field. The selected extras are then repeated under a second key; for example,
        // advertiser_name is also written as ad_headline.
        if (extras.isNotEmpty()) {
            bundle.putAll(extras)
            copyIfPresent(bundle, extras, "advertiser_name", "ad_headline")
            copyIfPresent(bundle, extras, "advertiser_detail", "ad_summary")
            copyIfPresent(bundle, extras, "advertiser_interaction_type", "ad_interaction_type")
            copyIfPresent(bundle, extras, "advertiser_interaction_package_name", "app_package_name")
            copyIfPresent(bundle, extras, "advertiser_interaction_app_name", "app_name")
        }
        return true
    }

    private fun copyIfPresent(
        bundle: MutableMap<String, Any>,
        source: Map<String, *>,
        from: String,
        to: String
    ) {
        // A missing or null source value leaves the target key untouched.
        source[from]?.let { bundle[to] = it }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // With an ad id, the output looks like "[(aid:X, stg:S, type:T), label, code, bid:...,
        // ecpm:..., e-ecpm:...]"; without one it starts directly with "[label".
        if (adId.isNullOrEmpty().not()) {
            builder.append("[(aid:").append(adId)
                .append(", stg:").append(info.strategyName)
                .append(", type:").append(info.type).append(")")
                .append(", ")
        } else {
            builder.append('[')
        }
        builder.append(sourceName).append(", ")
            .append(info.code).append(", ")
            .append("bid:").append(isBidding).append(", ")
            .append("ecpm:").append(ecpm).append(", ")
            .append("e-ecpm:").append(effectiveEcpm)
        // The discount part is only shown together with the ad id.
        if (adId.isNullOrEmpty().not() && discount != 100) {
            builder.append(", ")
                .append("discount:[").append(discount).append(':').append(displayEcpm).append("]")
        }
        builder.append(']')
        return builder.toString()
    }

}
