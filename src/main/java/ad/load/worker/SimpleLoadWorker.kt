/*
 * Runs a single ad load. run() asks the source for an ad, starts the load on the main thread with
 * a LoadCallback, and then arms a timeout guard. Each callback event (start, loaded, fail) is
 * reported once and updates the global ad state record. On success, the ad goes through the
 * waterfall wait and into a cache pool as a timed SKU. The timeout guard and the callbacks share
 * the timed-out flag, so any event that arrives after the timeout skips the state flow. Later pool
 * events on the SKU report a bidding win or loss and cancel the SKU's scheduled stats check.
 */
package ad.load.worker

import android.os.SystemClock
import ads.AdInfo
import ads.AdState
import runtime.AdContext
import ads.api.Ad
import ads.report.AdEventReporter
import ads.report.AdReportLogger
import ads2.FixedAdSku
import ads2.NoOpSkuListener
import ads2.SkuListener
import ads2.TimedAdSku
import ads3.AbstractBaseAd
import pelretec.BiddingReporter
import ad.state.GlobalAdStateRecord
import ad.state.SidStats
import app.ads.manager.Timeout
import app.flows.AtomicFlag
import app.flows.SuspendTask
import app.log.LogConfig
import app.pool2.CacheManager
import adsku.Sku2
import app.strategy.StrategyStats
import app.waterfall.BidWaterfallInteractiveFlowCtl
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.adMeta
import com.mc.gates.ad_turbo.core.session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

open class SimpleLoadWorker(
    val adId: Int,
    val ctx: AdContext,
    private val logScope: String,
    val creator: AdSource,
) : SuspendTask {

    /**
     * 工作流只处理一次
     * */
    private val runFlag = AtomicFlag()
    /**
     * The worker's logger config is handed to the waterfall step in onLoadSuccess, and logger is
     * the tagged logger derived from it.
     */
    private val workLogger = LogConfig.withScope("$logScope:wrk")
    private val logger = workLogger.getTaggedLogger()

    val adIdText = adId.toString()
    /**
     * Holds the ad made by the source. run() sets it once through compareAndSet from null. The
     * timeout handler and reportLoadFail read it.
     */
    private val adLoad = AtomicReference<Ad>()

    /**
     * Subclasses may supply their own callback. run() reads it once, before the load starts.
     */
    protected open val loadCallback: ads.api.LoadCallback = LoadCallback()

    protected val infoBundle: AdInfo
        get() {
            // Requires creator to be a FactoryLoadStrategy. With any other AdSource, this cast
            // throws ClassCastException.
            return (creator as FactoryLoadStrategy).infoBundle
        }
    val strategyKey: String
        get() {
            // This is the key under which SidStats counts requests, failures and successes for
            // this worker.
            return infoBundle.name
        }

    /**
     * Milliseconds the timeout guard waits once armed. The value is passed to the timer when it
     * starts, so later changes do not affect a running timer.
     */
    protected open var loadTimeout = 15000L

    /**
     * Listener attached to stocked SKUs and also used for low-ecpm drops. It defaults to the
     * private stockCallback.
     */
    protected open val stockCallbackRef: SkuListener
        get() = stockCallback

    /**
     * Timer and timed-out flag shared by run(), LoadCallback and onLoadTimeout.
     */
    private val timeoutGuard = TimeoutGuard()
    /**
     * One-shot flags, so load start, loaded and load fail are each reported at most once per
     * worker.
     */
    private val stateFlags = LoadStateFlags()


    /**
     * Applies a floor of 8000 ms. For example, 5000 becomes 8000, while 20000 stays 20000.
     */
    open fun extendLoadTimeout(timeout: Long) {
        loadTimeout = timeout.coerceAtLeast(8000L)
    }

    /**
     * Only the first call reports. Later calls find the flag already set.
     */
    private fun reportLoaded(iBaseAd: Ad) {
        if (stateFlags.loadedFlag.trySet()) {
            AdEventReporter.reportAdEvent(iBaseAd, "default_loaded")
        }
    }

    /**
     * Reports the failure once. The error detail comes from the ad's stats when the ad is an
     * AbstractBaseAd, and is empty otherwise. The held ad is also passed to reportRequestSuccess,
     * and it is null if no ad was made.
     */
    protected fun reportLoadFail(errCode: Int, errorMsg: String) {
        if (stateFlags.loadFailFlag.trySet()) {
            val errorDetail = (adLoad.get() as? AbstractBaseAd)?.stats?.errorDetail
            AdEventReporter.reportAdEvent(
                infoBundle,
                "default_loadfail",
                "",
                AdEventReporter.buildErrorMap(
                    errCode, errorMsg, errorDetail ?: ""
                )
            )
            AdReportLogger.reportRequestSuccess(adLoad.get())
        }
    }

    protected fun reportLoadStart() {
        if (stateFlags.loadStartFlag.trySet()) {
            AdEventReporter.reportAdEvent(infoBundle, "load")
        }
    }

    /**
     * Only the first call proceeds. The aid is set before onStart, so hooks can see it.
     */
    override suspend fun run() {
        if (!runFlag.trySet()) {
            return
        }
        infoBundle.aid = adIdText
        onStart()
        if (isRunEnabled()) {
            logger.debug("$ctx;[aid:$adId]; processing load")
            // If the source throws, the worker ends without a state record or fail report. It
            // records a failure, cancels the not yet armed timer and calls onStopped.
            val ad: Ad = try {
                creator.getAdData()
            } catch (e: Exception) {
                logger.warn("$ctx;[aid:$adId]; ${e.message}")
                markIdle()
                cancelTimeout()
                onStopped()
                return
            }
            adLoad.compareAndSet(null, ad)
            val callback = loadCallback
            // Loading and arming the timer happen on the main thread. Using immediate avoids a
            // re-dispatch when the call is already on it.
            withContext(Dispatchers.Main.immediate) {
                val aidStr = adIdText
                infoBundle.aid = aidStr
                (ad as? AbstractBaseAd)?.adId = aidStr
                ad.load(null, callback)
                // The timeout grows past the ad's clickTime. For example, clickTime 20000 with a
                // 15000 timeout gives 28000 ms.
                val totalClickTime = (ad as? AbstractBaseAd)?.clickTime ?: 0L
                if (totalClickTime > loadTimeout) {
                    extendLoadTimeout(totalClickTime + 8000L)
                }
                // The timer is armed after load is called and after any extension, so it uses the
                // final timeout.
                timeoutGuard.startTimer()
                // Counts this request in the strategy's hourly stats and stores the returned count
                // in the ad's stats.
                val count = SidStats.getEntry(strategyKey).bumpHourlyFromRequest()
                (ad as? AbstractBaseAd)?.stats?.reservedFlag = count
            }
        } else {
            logger.warn("$ctx;[aid:$adId]; run disabled")
            markIdle()
            cancelTimeout()
            onStopped()
        }
    }

    /**
     * Runs from the timeout task after the timed-out flag is set. It marks the ad, reports
     * load_timeout, then ends the load with code 50202 without sending a default_loadfail report.
     */
    protected open fun onLoadTimeout() {
        logger.warn("$ctx;[aid:$adId]; load timeout, ignore this source")
        adLoad.get()?.markTimeout()
        AdEventReporter.reportAdEvent(infoBundle, "load_timeout")
        onLoadFailed(
            50202,
            "load timeout",
            false
        )
    }

    /**
     * Both steps run on the main dispatcher, and preStock runs only after the waterfall call
     * returns.
     */
    protected open suspend fun onLoadSuccess(iBaseAd: Ad) {
        withContext(SupervisorJob() + Dispatchers.Main) {
            BidWaterfallInteractiveFlowCtl.performWaitingHighLevelWaterfall(
                ctx,
                ctx.adMeta(),
                iBaseAd,
                infoBundle.strategyName,
                workLogger,
                "$ctx;[aid:$adId]",
            )
            preStock(iBaseAd)
        }
    }

    /** Called when run() begins. */
    protected open fun onStart() {}

    /** Called when the worker ends without an ad: run disabled, ad not made, load failed or timed out. */
    protected open fun onStopped() {}

    /**
     * Subclass hook to skip loading. When it returns false, run() records a failure and stops.
     */
    protected open fun isRunEnabled(): Boolean {
        return true
    }

    /**
     * Called by the stock listener once the SKU is ready in the pool.
     */
    protected open fun onStocked(sku: Sku2) {
        AdEventReporter.reportAdEvent(sku.adMaterial, "stocked")
        AdReportLogger.reportRequestFinish(sku.adMaterial)
        AdReportLogger.reportInbound(sku.adMaterial, "")
    }

    /**
     * Common end path for failed loads. It asks for a delay and counts a failure, cancels the
     * timer, optionally reports once, calls onStopped, and records LOAD_FAIL with the code and
     * message.
     */
    protected fun onLoadFailed(
        errorCode: Int,
        errorMsg: String,
        report: Boolean,
    ) {
        markIdle()
        cancelTimeout()
        if (report) {
            reportLoadFail(errorCode, errorMsg)
        }
        onStopped()
        GlobalAdStateRecord.instance.putState(
            ctx.adMeta(),
            ctx,
            AdState.LOAD_FAIL,
            adIdText,
            infoBundle,
            null,
            ctx.session(),
            "(err:$errorCode; $errorMsg)"
        )
    }

    /**
     * Wraps the ad as a timed SKU and marks it green when evaluateEcpmMark passes. For bidding
     * ads, it also sets the overdue time from the strategy's timeout for that ecpm, tags
     * is_high_ecpm and reports the ecpm. The listener is attached before the SKU enters the pool,
     * so pool events reach it.
     */
    protected open fun preStock(iBaseAd: Ad) {
        val strategyName = if (creator is FactoryLoadStrategy) creator.infoBundle.strategyName else ""
        logger.info("$ctx;[aid:$adId]; loadSuccess and preStocking, strategy:$strategyName, $iBaseAd")
        val targetPool = CacheManager.poolProvider.getPool(strategyName)
        val (isHeighEcpm, thresholdEcpm) = evaluateEcpmMark(iBaseAd)
        val sku = TimedAdSku(iBaseAd, ctx, adId.toString())
        if (isHeighEcpm) {
            sku.setTier(Sku2.AdSkuTier.GREEN)
            logger.info("$ctx;[aid:$adId]; mark green [$thresholdEcpm], strategy:$strategyName, $iBaseAd")
        }
        if (iBaseAd.isBidding) {
            sku.setOverdueMillis(StrategyStats.getTimeout(strategyName, iBaseAd.displayEcpm))
            iBaseAd.putExtra("is_high_ecpm", if (isHeighEcpm) "1" else "0")
            StrategyStats.reportEcpm(strategyName, iBaseAd)
        }
        sku.replaceCallback(stockCallbackRef)
        // An expiry time that has already passed gives a delay of 0, so the check runs at once.
        targetPool.addSku(sku)
        // Schedules the stats recorder for the SKU's expiry. recordStats cancels this when the SKU
        // is consumed or dropped.
        CacheManager.poolProvider.statsRecorder.schedule(
            sku.getSkuId(), targetPool, (sku.getExpiresAt() - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        )
    }

    /**
     * Returns whether the ad counts as high ecpm, along with the threshold used. With a threshold
     * of 300, a bidding ad at 320 gives (true, 300) and one at 250 gives (false, 0). A threshold
     * of 0 also gives (false, 0).
     */
    protected open fun evaluateEcpmMark(iBaseAd: Ad): Pair<Boolean, Int> {
        val strategyName = infoBundle.strategyName
        var thresholdEcpm = 0
        // The threshold is only looked up for bidding ads.
        val isHeighEcpm = iBaseAd.isBidding &&
            StrategyStats.getEcpm(strategyName).also { thresholdEcpm = it } > 0 &&
            iBaseAd.displayEcpm >= thresholdEcpm
        return isHeighEcpm to (if (isHeighEcpm) thresholdEcpm else 0)
    }

    /**
     * Subclass hook for holding off the next load. The base implementation only logs.
     */
    protected open fun delayNextLoad(waitSeconds: Long) {
        logger.debug("$ctx;[aid:$adId]; not allow start new load work directly")
    }

    protected open fun cancelTimeout() {
        timeoutGuard.cancelTimer()
    }

    /**
     * Called on every end without a stocked ad and on every drop. It asks for a delay before the
     * next load and counts a failure.
     */
    protected open fun markIdle() {
        delayNextLoad(StrategyStats.getDelayMillis(infoBundle.strategyName))
        SidStats.getEntry(strategyKey).incrementFailCount()
    }

    /**
     * A bidding ad below its effective floor is handed to the drop listener as a FixedAdSku ranked
     * 50203 with reason toolow. The timer is cancelled, and the method returns true so the success
     * flow stops. For example, an ecpm of 80 against a floor of 100 is dropped.
     */
    protected open fun dropIfLowEcpm(iBaseAd: Ad): Boolean {
        if (iBaseAd.isBidding) {
            if (iBaseAd.displayEcpm < iBaseAd.effectiveEcpm) {
                logger.warn("$ctx;[aid:$adId]; drop, ecpm is low [${iBaseAd.displayEcpm}] then floor [${iBaseAd.effectiveEcpm}]")
                stockCallbackRef.onDropped(
                    FixedAdSku(
                        iBaseAd, ctx, adId.toString(), 50203
                    ), "toolow"
                )
                cancelTimeout()
                return true
            }
        }
        return false
    }

    inner class LoadCallback() : ads.api.LoadCallback {

        /**
         * Becomes true once the timeout task has fired. Callbacks use it to skip the state flow
         * after a timeout.
         */
        private fun checkLoadTimedOut(): Boolean {
            val timedOut = timeoutGuard.isTimedOut()
            if (timedOut) {
                logger.warn("$ctx;[aid:$adId]; loading already timeout, ignore state flow")
            }
            return timedOut
        }

        /**
         * Loaded is reported even if the ad is later dropped. In the coroutine, the ad is stocked
         * before the timeout check runs. So an ad that arrives late still gets stocked, but no
         * LOADED state is recorded.
         */
        override fun onAdLoaded(iBaseAd: Ad) {
            logger.info("$ctx;[aid:$adId]; load success. [$infoBundle]")
            reportLoaded(iBaseAd)
            if (dropIfLowEcpm(iBaseAd)) {
                logger.warn("$ctx;[aid:$adId]; success flow interrupted. [$iBaseAd]")
                return
            }
            GatesRuntime.scope.launch {
                this@SimpleLoadWorker.onLoadSuccess(iBaseAd)
                if (checkLoadTimedOut()) {
                    return@launch
                }
                cancelTimeout()
                GlobalAdStateRecord.instance.putState(
                    ctx.adMeta(),
                    ctx,
                    AdState.LOADED,
                    adIdText,
                    infoBundle,
                    iBaseAd,
                    ctx.session()
                )
            }
        }

        /**
         * After a timeout, the failure is still reported once, but onLoadFailed is skipped because
         * onLoadTimeout has already ended the load.
         */
        override fun onLoadFail(errorCode: Int, errorMsg: String) {
            logger.warn("$ctx;[aid:$adId]; load fail. [$infoBundle] (code:$errorCode, msg:$errorMsg)")
            if (checkLoadTimedOut()) {
                reportLoadFail(errorCode, errorMsg)
                return
            }
            onLoadFailed(errorCode, errorMsg, true)
        }

        /**
         * The start is always reported once. LOADING is recorded only if no timeout has happened
         * yet.
         */
        override fun onLoadStart() {
            logger.info("$ctx;[aid:$adId]; start load. [$infoBundle]")
            reportLoadStart()
            if (checkLoadTimedOut()) {
                return
            }
            GlobalAdStateRecord.instance.putState(
                ctx.adMeta(),
                ctx,
                AdState.LOADING,
                adIdText,
                infoBundle,
                null,
                ctx.session()
            )
        }

    }

    /**
     * The timer's task sets the flag before calling onLoadTimeout. So the handler runs at most
     * once, and isTimedOut is already true while it runs.
     */
    private inner class TimeoutGuard {
        private val timeoutFlag = AtomicFlag()
        private val timeoutTask = TimeoutTask()
        private val timer = Timeout.create(timeoutTask)

        fun cancelTimer() {
            timer.cancel()
        }

        fun isTimedOut(): Boolean {
            return timeoutFlag.isSet()
        }

        fun startTimer() {
            timer.start(loadTimeout)
        }

        private inner class TimeoutTask : SuspendTask {
            override suspend fun run() {
                if (!timeoutFlag.trySet()) return
                onLoadTimeout()
            }
        }
    }

    private class LoadStateFlags {
        val loadStartFlag = AtomicFlag()
        val loadedFlag = AtomicFlag()
        val loadFailFlag = AtomicFlag()
    }

    /**
     * On ready, this listener reports stocking and records a success. On consume it reports a
     * bidding win, and on drop it reports a loss. Both consume and drop cancel the SKU's expiry
     * check.
     */
    private val stockCallback = object : NoOpSkuListener() {
        override fun onReady(sku: Sku2) {
            super.onReady(sku)
            logger.info("$ctx;[aid:$adId]; stocked to cache. [${sku.adMaterial}]")
            this@SimpleLoadWorker.onStocked(sku)
            SidStats.getEntry(strategyKey).recordSuccess()
        }

        override fun onConsumed(sku: Sku2) {
            super.onConsumed(sku)
            logger.info("$ctx;[aid:$adId]; consumed from cache. [${sku.adMaterial}]")
            // The win price is the ecpm scaled by GatesRuntime.lerp(0.85f, 1.0f) and truncated to
            // an int. For example, ecpm 100 with a factor of 0.9 gives 90.
            val simulatedWinPrice = sku.adMaterial.ecpm * GatesRuntime.lerp(0.85f, 1.0f)
            val winEcpm = simulatedWinPrice.toInt()
            BiddingReporter.reportWin(sku.adMaterial, winEcpm)
            // Asks for a 1000 ms delay before the next load after a consume.
            delayNextLoad(1000L)
            recordStats(sku)
        }

        override fun onDropped(sku: Sku2, reason: String) {
            logger.warn("$ctx;[aid:$adId]; drop from cache. (${reason} [${sku.adMaterial}])")
            markIdle()
            // The reported winning price is the ecpm scaled by GatesRuntime.lerp(1.2f, 1.5f). For
            // example, ecpm 100 with a factor of 1.3 gives 130.
            val simulatedLossPrice = sku.adMaterial.ecpm * GatesRuntime.lerp(1.2f, 1.5f)
            val winPrice = simulatedLossPrice.toInt()
            BiddingReporter.reportLoss(
                sku.adMaterial,
                winPrice,
                BiddingReporter.bidReasonCode(reason),
                "too low",
                reason
            )
            recordStats(sku)
            var extra = reason
            // Drops caused by the floor check are reported with a distinct reason.
            if (reason == "toolow" && sku is FixedAdSku && sku.getRank() == 50203) {
                extra = "toolow_floor"
            }
            // Only toolow drops are logged as request drops. Every drop is reported as
            // default_discard with its reason.
            if (reason == "toolow") {
                AdReportLogger.reportRequestDrop(sku.adMaterial, extra)
            }
            AdEventReporter.reportAdEvent(
                sku.adMaterial,
                "default_discard",
                "",
                mapOf("a_reason" to extra)
            )
        }

        // Cancels the expiry check that preStock scheduled for this SKU id.
        private fun recordStats(sku: Sku2) {
            val statsRecorder = CacheManager.poolProvider.statsRecorder
            statsRecorder.cancel(sku.getSkuId())
        }
    }

}
