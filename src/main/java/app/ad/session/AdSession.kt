/*
 * Drives one ad display for a bound ad context. bindContext must run before performShow, and
 * before a timeout fires, because boundContext and getAdCore dereference the context without a
 * null check. performShow passes the request through ChainEvaluator, takes the one-shot lock,
 * reports the start and calls showInContainer. There, ShowSkuStrategy delivers a consumed Sku2 to
 * onConsumed, which hands the ad to ShowCallback. ShowCallback opens the ad once its owner's
 * lifecycle allows it, and ShowListener turns the ad's callbacks into updateState calls and
 * reports. Every state change goes through AdStateDelegate, whose shown and finished callbacks
 * detach the core, cancel any pending consume and cancel the timeout.
 */
package app.ad.session

import activity.AdContainer
import ads2.AdPlacement
import ad.state.AdShowCounter
import ad.state.GlobalAdStateRecord
import pelretec.ShowSkuStrategy
import pelretec.CacheLogStrategy
import ads.AdError
import ads.AdMeta
import ads.AdState
import ads.api.Ad
import ads.api.LoadCallback
import adsku.Sku2
import runtime.AdContext
import ad.log.AdLoader
import ad.log.GatesManager
import ads.report.AdEventReporter
import app.time.ElapsedClock
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.ads.manager.LimitOpenCallback
import app.strategy.ChainEvaluator
import app.flows.AtomicFlag
import app.log.LogConfig
import app.log.Logger
import callback.Callback
import app.shower.Shower
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.adMeta
import com.mc.gates.ad_turbo.helper.MaterialLifecycleObserver
import com.mc.gates.ad_turbo.helper.OnResumeRunObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

class AdSession(private val adMeta: AdMeta) : AdLoader {
    private val logger: Logger.TaggedLogger = LogConfig.getTaggedLogger("asess")
    private val job = SupervisorJob()
    /**
     * Adding job replaces the runtime scope's Job, so coroutines launched here share the runtime's
     * other context elements but are children of this session's SupervisorJob rather than of the
     * runtime scope's job.
     */
    private val scope = CoroutineScope(GatesRuntime.scope.coroutineContext + job)
    private val state = SessionHolder()
    private var context: AdContext? = null
    /**
     * Both callbacks are invoked on the main dispatcher from AdStateDelegate.updateState: the
     * shown one at most once, the finished one on every accepted terminal state.
     */
    private val stateDelegate: AdStateDelegate = AdStateDelegate(
        Callback<AdState> { onStateShown(it) },
        Callback<AdState> { onStateFinished(it) }
    )
    /**
     * Never reset to null, so startTimeout arms at most one timeout per session.
     */
    private val timeoutJob = AtomicReference<Job?>()

    private val boundContext: AdContext
        get() = context!!

    override fun getSeq(): Int {
        val ad = state.currentAd
        // Returns -1 until a consumed ad has been stored by onConsumed.
        return ad?.getSeq() ?: -1
    }

    override fun getAdId(): String {
        // Returns an empty string before bindContext.
        return context?.scid ?: ""
    }

    override fun getStateLiveData(): LiveData<AdState> {
        return stateDelegate.liveState
    }

    fun getAdMeta(): AdMeta {
        return adMeta
    }

    fun getCurrentAd(): Ad? {
        return state.currentAd
    }

    fun getDelegate(): LoadCallback {
        return stateDelegate
    }

    private fun cancelTimeout() {
        val job = timeoutJob.get()
        job?.cancel()
    }

    private fun getAdCore(): AdStrategy {
        // The bound context must also be an AdStrategy, otherwise this cast throws.
        return boundContext as AdStrategy
    }

    /**
     * Removes the material lifecycle observer, and clears state.adListener only while it still
     * points to this remover, so a newer remover stored by a later prepareShow is left in place.
     */
    private class ObserverRemover(
        private val lifecycle: Lifecycle,
        private val observer: MaterialLifecycleObserver,
        private val session: AdSession
    ) : Runnable {
        override fun run() {
            lifecycle.removeObserver(observer)
            if (session.state.adListener == this) {
                session.state.adListener = null
            }
        }
    }

    /**
     * Called by ShowSkuStrategy with the consumed result. It stores the ad so reshows and getSeq
     * see it, copies the ad's source name and raw type into adMeta.ext, then forwards it to the
     * ShowCallback that performShow set.
     */
    private fun onConsumed(adContainer: AdContainer, result: Sku2) {
        val ad = result.adMaterial
        state.currentAd = ad
        state.setReleaseAction(Runnable { ad.destroy() })
        adMeta.ext.platformType = ad.sourceName
        adMeta.ext.adSourceType = ad.getRawType()
        // If showInContainer was called without performShow, showCallback is null, so the ad is
        // stored but never opened.
        state.showCallback?.show(ad, adContainer)
    }

    /**
     * Returns false only when no context is bound. True means the consume request started, not
     * that an ad was shown.
     */
    fun showInContainer(adContainer: AdContainer): Boolean {
        val ctx = context
        if (ctx == null) {
            logger.error("want to show but no ctx bind. [$adMeta]")
            return false
        }
        logger.info("$ctx; request consume show [$adMeta]")
        val consumer = ShowSkuStrategy(ctx) { result -> onConsumed(adContainer, result) }
        consumer.run()
        // Kept so that the next shown or finished state cancels a consume still in progress,
        // through runPendingAction.
        state.pendingAction = Runnable { consumer.cancelConsume() }
        return true
    }

    override fun toString(): String {
        val ad = getCurrentAd()
        return if (ad != null) {
            "[s:${getAdId()}], [aid:${ad.adId}]"
        } else {
            "[s:${getAdId()}]"
        }
    }

    /**
     * Returns false when the interrupt chain rejects the show, which also sets SHOW_FAIL, or when
     * a repeat call finds no consumed ad yet. Only the first call that passes the chain reports
     * perform_show and starts a consume.
     */
    fun performShow(adContainer: AdContainer): Boolean {
        // getAdCore is called before anything else, so an unbound session throws here instead of
        // returning false.
        val interrupt = ChainEvaluator.instance.evaluate(getAdCore())
        if (!interrupt.isPassed) {
            logger.error("$boundContext; reject show by interrupt clt; ${interrupt.reason}")
            updateState(AdState.SHOW_FAIL)
            AdEventReporter.reportAdEvent(
                boundContext.adMeta(),
                "show_interrupt",
                "",
                arrayMapOf<String, Any>(
                    "a_reason" to "",
                    "app_reason" to interrupt.reason,
                )
            )
            return false
        }
        // A session shows once; later calls replay the ad that is already consumed.
        if (!state.lock.trySet()) {
            val ad = state.currentAd
            if (ad != null) {
                logger.info("$boundContext; reshowing [$adMeta, $ad]")
                state.showCallback?.show(ad, adContainer)
                return true
            }
            return false
        }
        logger.debug("$boundContext; perform show [$adMeta]")
        GlobalAdStateRecord.instance.pushShowAction(AdPlacement.create(1, adMeta.adPos))
        // ShowCallback.show later reads this stopwatch as time_cost for prepare_show.
        state.showTimeCost = ElapsedClock.start()
        // putSeqInfo reports this pair as u_seq and p_seq.
        state.seqRange = AdShowCounter.nextShowSequence(adMeta.ext.key)
        // A cache count of 2 gives "1" and a count of 0 gives "0".
        val cache = if (com.mc.gates.ad_turbo.core.AdLoader.getCacheCount(adMeta.adPos) > 0) "1" else "0"
        val map = arrayMapOf<String, Any>("cache" to cache)
        AdEventReporter.reportAdEvent(adMeta, "perform_show", "", state.putSeqInfo(map))
        // Must be set before showInContainer, because onConsumed forwards the ad through
        // state.showCallback.
        state.showCallback = ShowCallback()
        return showInContainer(adContainer)
    }

    /**
     * Arms one timeout of adMeta.timeout. When it fires and the state is not terminal, it forces
     * SHOW_FAIL if the state had reached SHOWING, and LOAD_FAIL otherwise.
     */
    fun startTimeout() {
        if (timeoutJob.get() != null) {
            return
        }
        val launch = scope.launch {
            val waitTime = adMeta.timeout
            delay(waitTime)
            val current = stateDelegate.liveState.value!!
            if (current.isTerminal) {
                return@launch
            }
            logger.error("$boundContext, timeout")
            // show_timeout is reported only when performShow took the lock but no ad ever reached
            // ShowCallback.show.
            if (state.lock.isSet() && !state.hasListenerReady()) {
                val map = ArrayMap<String, Any>()
                AdEventReporter.reportAdEvent(adMeta, "show_timeout", "", state.putSeqInfo(map))
            }
            val adState = if (current.reaches(AdState.SHOWING)) AdState.SHOW_FAIL else AdState.LOAD_FAIL
            updateState(adState)
        }
        // Two concurrent callers can both pass the null check. The caller that loses the swap
        // cancels its own coroutine, so only one timeout stays armed.
        if (!timeoutJob.compareAndSet(null, launch)) {
            launch.cancel()
        }
    }

    fun updateState(state: AdState, err: AdError = AdError.default) {
        stateDelegate.updateState(state, err)
    }

    /**
     * Shown and finished perform the same cleanup. Running it twice is harmless, because the
     * pending action is cleared after it runs and cancelling an already cancelled job has no
     * effect.
     */
    private fun onStateShown(state: AdState) {
        logger.debug("state shown")
        getAdCore().detach()
        this.state.runPendingAction()
        cancelTimeout()
    }

    private fun onStateFinished(state: AdState) {
        logger.debug("state finished")
        getAdCore().detach()
        this.state.runPendingAction()
        cancelTimeout()
    }

    /**
     * Stores the context and copies its scid into adMeta.sid through getAdId, which therefore must
     * read the new context.
     */
    fun bindContext(adContext: AdContext) {
        context = adContext
        adMeta.sid = getAdId()
        if (GatesManager.instance.level == 0) {
            logger.debug("$adContext, prevent state reentrant")
        }
    }

    class SessionHolder {
        /**
         * One-shot flag that lets only the first performShow past the interrupt chain start a
         * consume.
         */
        val lock = AtomicFlag()
        var showCallback: Shower<Ad, AdContainer>? = null
        var adListener: Runnable? = null
        var currentAd: Ad? = null
        var showTimeCost: ElapsedClock.Stopwatch? = null
        var seqRange: Pair<Int, Int>? = null
        var pendingAction: Runnable? = null

        /**
         * Clears the action after running it, so a second shown or finished state does not cancel
         * the consume again.
         */
        fun runPendingAction() {
            pendingAction?.run()
            pendingAction = null
        }

        /**
         * Writes into the given map, or into a new one when it is null, and returns it. With
         * seqRange (3, 7) the values are "3" and "7"; before performShow sets the range, both are
         * "0".
         */
        fun putSeqInfo(map: MutableMap<String, Any>?): MutableMap<String, Any> {
            val arrayMap = map ?: ArrayMap<String, Any>()
            arrayMap["u_seq"] = (seqRange?.first ?: 0).toString()
            arrayMap["p_seq"] = (seqRange?.second ?: 0).toString()
            return arrayMap
        }

        /**
         * True only after ShowCallback.show has stored an ad in its listener.
         */
        fun hasListenerReady(): Boolean = (showCallback as? ShowCallback)?.hasAd() ?: false

        // The action is not kept.
        fun setReleaseAction(runnable: Runnable?) {
        }
    }

    /**
     * Receives the opened ad's state callbacks. It ignores them until show assigns ad, then
     * updates the session state, reports the change with seq and error info, and records it in
     * GlobalAdStateRecord.
     */
    private inner class ShowListener : LimitOpenCallback() {

        var ad: Ad? = null

        override fun handleCallback(adState: AdState, errorCode: Int, errorMessage: String) {
            val ad = ad ?: return
            logger.info("$boundContext; adState:$adState $errorCode,$errorMessage")
            updateState(adState)
            val map = state.putSeqInfo(ArrayMap())
            // Error info is attached when either a non-zero code or a non-empty message is
            // present.
            if (errorCode != 0 || errorMessage.isNotEmpty()) {
                AdEventReporter.putErrorInfo(errorCode, errorMessage, map)
            }
            AdEventReporter.onAdStateChanged(ad, adState, adMeta, map)
            val errInfo = if (adState.isFailure) "(err:$errorCode, $errorMessage)" else ""
            GlobalAdStateRecord.instance.putState(
                adMeta,
                boundContext,
                adState,
                ad.adId,
                null,
                ad,
                this@AdSession,
                errInfo
            )
            // Runs on every SHOWING callback, each time with a fresh seq map.
            if (adState == AdState.SHOWING) {
                CacheLogStrategy(boundContext, adMeta, state.putSeqInfo(null)).run()
            }
        }
    }

    /**
     * Opens the ad according to the owner's lifecycle. If it is resumed, the ad opens at once; if
     * destroyed, the ad is destroyed and the show fails; in any other state, prepareShow is
     * deferred through OnResumeRunObserver.
     */
    private inner class ShowCallback : Shower<Ad, AdContainer> {
        private val showListener = ShowListener()

        /**
         * Opens the ad with showListener as its callback. When an owner exists, it also ties a
         * MaterialLifecycleObserver to that owner and keeps an ObserverRemover in state.adListener
         * to detach it later.
         */
        private fun prepareShow(ad: Ad, adContainer: AdContainer, owner: LifecycleOwner?) {
            logger.info("$boundContext, prepare show [$ad]")
            showListener.setReady(GatesManager.instance.level != 0)
            ad.open(adMeta, null, adContainer, showListener)
            if (owner != null) {
                val materialLifecycleObserver = MaterialLifecycleObserver(ad)
                val lifecycle = owner.lifecycle
                lifecycle.addObserver(materialLifecycleObserver)
                state.adListener = ObserverRemover(lifecycle, materialLifecycleObserver, this@AdSession)
            }
        }

        override fun show(ad: Ad, adContainer: AdContainer) {
            showListener.ad = ad
            // adMeta.owner takes precedence. The container's activity is used only if it is a
            // LifecycleOwner; without either, the ad opens with no lifecycle tracking.
            val owner: LifecycleOwner? = adMeta.owner ?: (adContainer.activity as? LifecycleOwner)
            // Elapsed time since performShow started the stopwatch, or "0" when it was never
            // started.
            val timeCost = state.showTimeCost?.elapsed()?.toString() ?: "0"
            val placementId = adMeta.adPos
            val map = arrayMapOf<String, Any>(
                "time_cost" to timeCost,
                "activity_state" to AdEventReporter.getLifecycleState(owner),
            )
            AdEventReporter.reportAdEvent(ad, "prepare_show", placementId, state.putSeqInfo(map))
            if (owner != null) {
                val currentState = owner.lifecycle.currentState
                if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    prepareShow(ad, adContainer, owner)
                } else if (currentState == Lifecycle.State.DESTROYED) {
                    logger.error("$boundContext, ignore show on a destroyed container, [$ad]")
                    // An exception from destroy is swallowed, so the timeout is still cancelled
                    // and SHOW_FAIL is still set.
                    try {
                        ad.destroy()
                    } catch (e: Exception) {
                    }
                    cancelTimeout()
                    updateState(AdState.SHOW_FAIL)
                } else {
                    logger.debug("$boundContext, waiting container life, [$ad]")
                    owner.lifecycle.addObserver(OnResumeRunObserver(true, Runnable {
                        prepareShow(ad, adContainer, owner)
                    }))
                }
            } else {
                prepareShow(ad, adContainer, null)
            }
        }

        fun hasAd(): Boolean {
            return showListener.ad != null
        }
    }

}
