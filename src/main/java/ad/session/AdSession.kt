/*
 * Drives one ad placement from load to show to a terminal state. tryShow checks a chain evaluation
 * and takes a one-shot lock. It then reports perform_show and hands the bound context to a
 * ShowConsumer. When the consumer delivers a Sku2, onAdLoaded stores the ad and passes it to
 * SessionShowCallback, which opens it against the host lifecycle. ShowStateListener forwards each
 * ad callback into AdStateDelegate, whose shown and finished hooks detach the strategy, run the
 * pending consumer cancel and stop the timeout. bindCtx must come first, since requireCtx and
 * requireCoreCtx throw while no context is bound.
 */
package ad.session

import activity.AdContainer
import ads.AdError
import ads.AdMeta
import ads.AdState
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.ads.manager.LimitOpenCallback
import com.mc.gates.ad_turbo.core.AdStrategy
import com.mc.gates.ad_turbo.core.AppScope
import com.mc.gates.ad_turbo.core.adMeta
import com.mc.gates.ad_turbo.helper.MaterialLifecycleObserver
import com.mc.gates.ad_turbo.helper.OnResumeRunObserver
import admanager.ConsentManager
import consumer.ShowConsumer
import runtime.AdContext
import app.ad.session.AdStateDelegate
import app.flows.AtomicFlag
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ad.log.AdLoader
import ad.log.GatesManager
import app.log.LogConfig
import ads.api.Ad
import ads2.AdPlacement
import ads.report.AdEventReporter
import app.shower.Shower
import adsku.Sku2
import ad.state.AdShowCounter
import ad.state.GlobalAdStateRecord
import app.strategy.ChainEvaluator
import app.time.ElapsedClock
import java.util.concurrent.atomic.AtomicReference

open class AdSession(open val meta: AdMeta) : AdLoader {
    /**
     * Set by bindCtx. requireCtx throws NullPointerException while this is null, and
     * requireCoreCtx also throws ClassCastException if the bound context is not an AdStrategy.
     */
    private var ctx: AdContext? = null
    private val job = SupervisorJob()
    private val scope = AppScope.INSTANCE.getScope()
    private val logger = LogConfig.withScope("asess").getTaggedLogger()
    private val sessionState = SessionState()
    /**
     * The delegate calls back into onStateShown and onStateFinished, which run identical cleanup.
     */
    private val stateMachine = AdStateDelegate(::onStateShown, ::onStateFinished)
    var tag: String = "";
    /**
     * Holds the timeout coroutine. The compareAndSet in startTimeout stores at most one job, and
     * reset clears it so a new countdown can be stored.
     */
    private val timeoutJob = AtomicReference<Job>()

    /**
     * Detaches the strategy and runs the consumer cancel queued by showInContainer. It also
     * cancels the timeout so the timeout cannot later force a fail state.
     */
    private fun onStateShown(state: AdState) {
        logger.debug("state shown")
        requireCoreCtx().detach()
        sessionState.runPendingTask()
        cancelTimeout()
    }

    private fun onStateFinished(state: AdState) {
        logger.debug("state finished")
        requireCoreCtx().detach()
        sessionState.runPendingTask()
        cancelTimeout()
    }

    private fun cancelTimeout() {
        timeoutJob.get()?.cancel()
    }

    private fun requireCtx(): AdContext {
        return ctx!!
    }

    private fun requireCoreCtx(): AdStrategy {
        return ctx!! as AdStrategy
    }

    fun startTimeout() {
        if (timeoutJob.get() != null) return
        val job = scope.launch {
            delay(meta.timeout)
            // liveState.value!! throws if the LiveData holds no value when the delay ends.
            // Terminal states end the job quietly.
            val stateNow = stateMachine.liveState.value!!
            if (stateNow.isTerminal) {
                return@launch
            }
            logger.warn("${requireCtx()}, timeout")
            // show_timeout is reported only when tryShow took the lock but no ad reached the show
            // callback.
            if (sessionState.lock.isSet() && !sessionState.hasShownAd) {
                AdEventReporter.reportAdEvent(meta, "show_timeout", map = sessionState.putSeqInfo(ArrayMap()))
            }
            // A session that reached SHOWING times out as SHOW_FAIL, and one still loading times
            // out as LOAD_FAIL.
            val toBe = if (stateNow.reaches(AdState.SHOWING)) AdState.SHOW_FAIL else AdState.LOAD_FAIL
            updateState(toBe)
        }
        // Two callers can both pass the null check above. The job that loses the compareAndSet is
        // cancelled, so only the stored one runs.
        if (!timeoutJob.compareAndSet(null, job)) {
            // already set
            job.cancel()
        }
    }

    fun updateState(state: AdState, err: AdError = AdError.default) {
        stateMachine.updateState(state, err)
    }

    /**
     * Must run before tryShow or showInContainer. meta.sid copies the new context's scid.
     */
    fun bindCtx(ctx: AdContext) {
        this.ctx = ctx
        meta.sid = getAdId()
        // Only logs; no state is changed here.
        if (GatesManager.instance.level == 0) {
            logger.debug("$ctx, prevent state reentrant")
        }
    }

    /**
     * Prefers the held ad's sequence. Once state reaches LOADED without an ad, it uses
     * ConsentManager's cached sequence for this position and tag, and otherwise returns -1.
     */
    override fun getSeq(): Int {
        val loadedAd = sessionState.ad
        if (loadedAd != null) {
            return loadedAd.getSeq()
        }
        if (stateMachine.getStateFlow().value.reaches(AdState.LOADED)) {
            return ConsentManager.getCachedSeq(meta.adPos, tag)
        }
        return sessionState.ad?.getSeq() ?: -1
    }

    override fun getAdId(): String {
        return ctx?.scid ?: ""
    }

    override fun getStateLiveData(): LiveData<AdState> {
        return stateMachine.liveState
    }

    open val currentAd: Ad?
        get() = sessionState.ad
    val stateHolder: AdStateDelegate
        get() = stateMachine

    open val stateFlow: StateFlow<AdState>
        get() = stateMachine.getStateFlow()

    /**
     * The delegate itself is the load callback, so load results go straight into the state
     * machine.
     */
    fun getLoadCallback(): ads.api.LoadCallback = stateMachine

    fun attachHost(host: AdSession) {
        // no-op
    }

    /**
     * Returns false if the chain rejects, after moving to SHOW_FAIL and reporting show_interrupt.
     * A repeat call after an ad arrived reshows it through the stored callback and returns true.
     * Otherwise a repeat call returns false.
     */
    open fun tryShow(container: AdContainer): Boolean {
        val chain = ChainEvaluator.instance.evaluate(requireCoreCtx())
        if (!chain.isPassed) {
            logger.warn("${requireCtx()}; reject show by interrupt clt; ${chain.reason}")
            updateState(AdState.SHOW_FAIL)
            AdEventReporter.reportAdEvent(requireCtx().adMeta(), "show_interrupt", "", arrayMapOf<String, Any>("a_reason" to "", "app_reason" to chain.reason))
            return false
        }
        // trySet succeeds only for the first caller. Nothing in this class clears the lock, so the
        // perform-show path runs once per session.
        val acquired = sessionState.lock.trySet()
        if (!acquired) {
            if (sessionState.ad != null) {
                logger.info("${requireCtx()}; reshowing [${meta}, ${sessionState.ad}]")
                sessionState.callback?.show(sessionState.ad!!, container)
                return true
            }
            return false
        }
        logger.debug("${requireCtx()}; perform show [$meta]")
        GlobalAdStateRecord.instance.pushShowAction(AdPlacement.create(1, meta.adPos))
        // The stopwatch feeds time_cost in prepare_show, and seq feeds u_seq and p_seq in every
        // report.
        sessionState.timing = ElapsedClock.start()
        sessionState.seq = AdShowCounter.nextShowSequence(meta.ext.key)
        val fromCache = com.mc.gates.ad_turbo.core.AdLoader.getCacheCount(meta.adPos)
        // cache is "1" when at least one item is cached for this position: a count of 2 gives "1",
        // and 0 gives "0".
        val cacheValue = (if (fromCache > 0) "1" else "0")
        AdEventReporter.reportAdEvent(meta, "perform_show", map = sessionState.putSeqInfo(arrayMapOf<String, Any>("cache" to cacheValue)))
        // Assigned before showInContainer so that onAdLoaded finds it when the consumer delivers.
        sessionState.callback = SessionShowCallback()
        return showInContainer(container)
    }

    /**
     * Returns false only when no context is bound. Otherwise it returns true even before any ad is
     * delivered.
     */
    fun showInContainer(container: AdContainer): Boolean {
        if (ctx == null) {
            logger.warn("want to show but no ctx bind. [${meta}]")
            return false
        }
        logger.info("${requireCtx()}; request consume show [${meta}]")
        val consume = ShowConsumer(ctx!!, tag) {
            sku -> onAdLoaded(container, sku)
        }
        consume.run()
        // runPendingTask runs this once, when the state machine reports shown or finished, and it
        // cancels the consumer.
        sessionState.pendingTask = Runnable {
            runConsumer(consume)
        }
        return true
    }

    private fun runConsumer(consume: ShowConsumer) {
        consume.cancelConsume()
    }

    override fun toString(): String {
        val ad = currentAd
        if (ad != null) {
            return "[s:${getAdId()}], [aid:${ad.adId}]"
        }
        return "[s:${getAdId()}]"
    }

    /**
     * Copies the ad's source name and raw type onto meta.ext so later reports carry them, then
     * hands the ad to the stored callback.
     */
    private fun onAdLoaded(container: AdContainer, sku: Sku2) {
        val ad = sku.adMaterial
        sessionState.ad = ad
        sessionState.onDetach {
            ad.destroy()
        }
        this.meta.ext.platformType = ad.sourceName
        this.meta.ext.adSourceType = ad.getRawType()
        sessionState.callback?.show(ad, container)
    }

    /**
     * Clearing the stored job keeps startTimeout's early return from firing, so a fresh countdown
     * starts from now.
     */
    fun reset() {
        cancelTimeout()
        timeoutJob.set(null)
        startTimeout()
    }

    /**
     * Opens an ad only when a usable lifecycle allows it. meta.owner takes priority over the
     * container's activity.
     */
    private inner class SessionShowCallback() : Shower<Ad, AdContainer> {
        private val stateListener = ShowStateListener()
        override fun show(ad: Ad, container: AdContainer) {
            stateListener.ad = ad
            var lifecycle: LifecycleOwner? = meta.owner
            if (lifecycle != null) {
                logger.debug("${requireCtx()}; peek lifecycle, from meta")
            } else {
                logger.debug("${requireCtx()}; peek lifecycle, from container")
                lifecycle = container.activity as? LifecycleOwner
            }
            if (lifecycle == null) {
                logger.warn("${requireCtx()}; lifecycle is null, not bind")
            }
            val timeCost = sessionState.timing?.elapsed()?.toString() ?: "0"
            AdEventReporter.reportAdEvent(ad, "prepare_show", meta.adPos,
                map = sessionState.putSeqInfo(
                    arrayMapOf<String, Any>("time_cost" to timeCost, "activity_state" to AdEventReporter.getLifecycleState(lifecycle))))
            if (lifecycle != null) {
                val lifecycleNow = lifecycle.lifecycle.currentState
                // RESUMED or later opens the ad now. DESTROYED destroys the ad and fails the show.
                // Any other state defers opening to an observer.
                if (lifecycleNow.isAtLeast(Lifecycle.State.RESUMED)) {
                    prepareShow(ad, container, lifecycle)
                    return
                }

                if (lifecycleNow == Lifecycle.State.DESTROYED) {
                    // cancel this
                    logger.warn("${requireCtx()}, ignore show on a destroyed container, [$ad]")
                    // Exceptions from destroy are swallowed so that SHOW_FAIL is still set.
                    try {
                        ad.destroy()
                    } catch (_: Exception) {
                    }
                    cancelTimeout()
                    updateState(AdState.SHOW_FAIL)
                    return
                }

                logger.debug("${requireCtx()}, waiting container life, [$ad]")
                val owner = lifecycle
                lifecycle.lifecycle.addObserver(OnResumeRunObserver(true) {
                    prepareShow(ad, container, owner)
                })
            } else {
                // With no lifecycle owner the ad opens at once, without lifecycle binding.
                prepareShow(ad, container, null)
            }
        }

        /**
         * Opens the ad with stateListener receiving its callbacks, then adds a
         * MaterialLifecycleObserver for the ad on the owner. onRelease removes that observer and
         * clears itself only if it is still the current onRelease.
         */
        private fun prepareShow(ad: Ad, container: AdContainer, lifecycleOwner: LifecycleOwner?) {
            logger.info("${requireCtx()}, prepare show [$ad]")
            // The ready flag is true only when the GatesManager level is non-zero.
            stateListener.setReady(GatesManager.instance.level != 0)
            ad.open(meta, null, container, stateListener)
            if (lifecycleOwner != null) {
                val lifecycle = lifecycleOwner.lifecycle
                val observer = MaterialLifecycleObserver(ad)
                lifecycle.addObserver(observer)
                sessionState.onRelease = object : Runnable {
                    override fun run() {
                        lifecycle.removeObserver(observer)
                        if (sessionState.onRelease == this) sessionState.onRelease = null
                    }
                }
            }
        }

        /**
         * Becomes true once show has received an ad; hasShownAd reads it for the timeout report.
         */
        val hasCurrentAd: Boolean
            get() = stateListener.ad != null

        private inner class ShowStateListener : LimitOpenCallback() {
            var ad: Ad? = null
            /**
             * Ignores callbacks until an ad is set. Each state goes to updateState, is reported
             * with sequence info and, for a non-zero code or non-empty message, error info, then
             * is recorded globally.
             */
            override fun handleCallback(adState: AdState, i: Int, errMsg: String) {
                val ad = ad ?: return
                logger.info("${requireCtx()}; adState:${adState} $i,$errMsg")
                updateState(adState)
                val statInfo: MutableMap<String, Any> = sessionState.putSeqInfo(ArrayMap())
                if (i != 0 || errMsg.isNotEmpty()) {
                    AdEventReporter.putErrorInfo(i, errMsg, statInfo)
                }
                AdEventReporter.onAdStateChanged(ad, adState, meta, statInfo)
                // For a negative state with code 3 and message "no fill", this gives "(err:3, no
                // fill)".
                val msg = if (adState.isNegative)  "(err:$i, $errMsg)" else ""
                GlobalAdStateRecord.instance.putState(meta, requireCtx(), adState, ad.adId, null, ad,  this@AdSession, msg)
            }
        }
    }

    /**
     * Mutable state shared by the show path, ad callbacks and the timeout coroutine. Only lock is
     * atomic; the other fields are plain vars.
     */
    class SessionState() {
        val lock = AtomicFlag()
        var timing: ElapsedClock.Stopwatch? = null
        var seq: kotlin.Pair<Int, Int>? = null
        var ad: Ad? = null
        var callback: Shower<Ad, AdContainer>? = null
        var onRelease: Runnable? = null
        var pendingTask: Runnable? = null

        /**
         * Clears the task after running it, so each assignment runs at most once. With no task set
         * it does nothing.
         */
        fun runPendingTask() {
            pendingTask?.run()
            pendingTask = null
        }

        /**
         * Writes seq's first value as u_seq and its second as p_seq, or "0" when seq is unset. A
         * null map is replaced by a new ArrayMap. For example, seq (4, 2) writes "4" and "2".
         */
        fun putSeqInfo(map: MutableMap<String, Any>?): MutableMap<String, Any> {
            val map = map ?: ArrayMap<String, Any>()
            map["u_seq"] = (seq?.first ?: 0).toString()
            map["p_seq"] = (seq?.second ?: 0).toString()
            return map
        }

        fun onDetach(runnable: Runnable) {
            // no-op
        }

        /**
         * False unless the callback is a SessionShowCallback that has received an ad.
         */
        val hasShownAd: Boolean
            get() = (callback as? SessionShowCallback)?.hasCurrentAd ?: false
    }


}
