/*
 * Reports the show and finish of video ads to AdStatsTracker. A SHOWN result for raw type
 * "plaqueVideo" or "video" stores the ad id and posts markShown. A terminal result posts
 * markFinished only if it can clear that same stored id. Other types and states are ignored.
 */
package app.ads.manager

import app.log.LogConfig
import ads.AdResult
import ads.AdState
import adstats.AdStatsTracker
import app.log.Logger
import callback.Callback
import com.mc.gates.ad_turbo.core.GatesRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * 广告显示上报
 */
class AdTipAdCallback : Callback<AdResult> {

    /**
     * Id of the video ad currently counted as shown; null when no show is waiting for its finish.
     */
    private val shownAdId = AtomicReference<String>()

    override fun accept(result: AdResult?) {
        result ?: return

        val adInstance = result.adInstance ?: return
        val rawAdType = (adInstance.getRawType() ?: return)
        val adId = adInstance.adId
        when (rawAdType) {
            "plaqueVideo", "video" -> {
                // 开启此ad的展示状态跟踪
                when {
                    // 展示状态，保持跟踪此ad引用，直到finished
                    result.adState == AdState.SHOWN -> {
                        LogConfig.debug(
                            "AdTipCallback",
                            "show, rawType:$rawAdType adState:${result.adState}"
                        )
                        // Replaces any stored id with this ad's id, so a later terminal result for
                        // the earlier ad no longer matches and is dropped.
                        var previousId = shownAdId.get()
                        shownAdId.compareAndSet(previousId, adId)
                        // Main.immediate runs the report inline when already on the main thread,
                        // and otherwise dispatches it there.
                        GatesRuntime.scope.launch(Dispatchers.Main.immediate) {
                            AdStatsTracker.getInstance().markShown()
                        }

                    }
                    // 结束状态，保持结束和shown的互斥性
                    result.adState.isTerminal -> {
                        LogConfig.debug(
                            "AdTipCallback",
                            "finish, rawType:$rawAdType adState:${result.adState}"
                        )
                        // Clears only when the stored reference is this same adId, so a finish
                        // without a prior SHOWN, or a second terminal result for the same ad,
                        // reports nothing.
                        if (!shownAdId.compareAndSet(adId, null)) return
                        GatesRuntime.scope.launch(Dispatchers.Main.immediate) {
                            AdStatsTracker.getInstance().markFinished()
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }
}
