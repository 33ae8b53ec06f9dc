/*
 * Acts as a process-wide hub that republishes ad events as flows. Show actions and SKU states go
 * straight into their own flows, while putState builds an AdResult from the ad, its material info
 * and the strategy context, hands it to each configured consumer, then emits it on the state flow.
 * All publishing runs in coroutines on the main dispatcher, and a mutex keeps state deliveries one
 * at a time.
 */
package ad.state

import ad.log.AdLoader
import ad.log.GatesConfig
import runtime.AdContext
import ads.AdInfo
import ads.AdMeta
import ads.AdResult
import ads.AdState
import ads.BundleSerializable
import ads2.AdPlacement
import ads2.SkuSnapshot
import ads.api.Ad
import app.flows.ResultFlow
import app.log.LogConfig
import com.mc.gates.ad_turbo.core.asAdStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import adsku.Sku2

class GlobalAdStateRecord private constructor() {

    companion object {
        private val instanceHolder = lazy { GlobalAdStateRecord() }

        val instance by instanceHolder
    }

    /**
     * SupervisorJob keeps one failed publish from cancelling the scope and every later launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val mutex = Mutex()

    private val stateChannel = ResultFlow<AdResult>(leakGcEnabled = true)

    private val skuStateChannel = ResultFlow<SkuSnapshot>(leakGcEnabled = true)

    private val showActionChannel = ResultFlow<AdPlacement>(leakGcEnabled = true)

    fun getStateFlow() = stateChannel.cancelableStateChangedFlow()

    fun getShowActionFlow() = showActionChannel.cancelableStateChangedFlow()

    fun getSkuStateFlow() = skuStateChannel.cancelableStateChangedFlow()

    fun pushShowAction(showAction: AdPlacement) {
        scope.launch { showActionChannel.trySucceed(showAction) }
    }

    fun pushSkuState(sku: Sku2, state: Sku2.AdSkuState) {
        scope.launch { skuStateChannel.trySucceed(SkuSnapshot(sku, state)) }
    }

    fun putState(
        meta: AdMeta, ctx: AdContext, state: AdState, aid: String,
        materialInfo: BundleSerializable?, ad: Ad?, loader: AdLoader?, desc: String = ""
    ) {
        scope.launch {
            val result = AdResult(meta, state, desc)
            result.errorMessage = ctx.asAdStrategy().strategyType
            result.sourceType = ctx.asAdStrategy().reqScope
            result.unitId = aid
            // The live ad takes precedence over material info as the result's params; when both
            // are null, params stays unset and only a debug line is logged.
            val info = ad ?: materialInfo
            if (info == null) {
                LogConfig.withScope("trac").debug("", "material and info can't be null at the same time")
            } else {
                result.params = info
            }
            // With a live ad, type and readiness come from the ad, while name and rank come from
            // material info if it is an AdInfo, defaulting to empty and 0. Without an ad, all four
            // come from AdInfo, and readiness is taken from its bidding flag.
            if (ad != null) {
                result.reason = (materialInfo as? AdInfo)?.name ?: ""
                result.extra = ad.getRawType()
                result.setNote("")
                result.rank = (materialInfo as? AdInfo)?.ecpm?.toInt() ?: 0
                result.isReady = ad.isReady
            } else if (materialInfo is AdInfo) {
                result.reason = materialInfo.name
                result.extra = materialInfo.type
                result.setNote("")
                result.rank = materialInfo.ecpm.toInt()
                result.isReady = materialInfo.isBidding
            }
            result.loader = loader
            result.adInstance = ad
            mutex.withLock {
                val consumers = GatesConfig.instance.consumers
                try {
                    for (consumer in consumers) {
                        // A consumer that throws is logged and skipped, so later consumers and the
                        // flow still receive the result.
                        try {
                            consumer.accept(result)
                        } catch (ex: Exception) {
                            LogConfig.withScope("trac").warn("single", "notify global callback error", ex)
                        }
                    }
                } catch (ex: Exception) {
                    LogConfig.withScope("trac").warn("all", "notify global callback error", ex)
                }
                stateChannel.trySucceed(result)
            }
        }
    }
}
