/*
 * Runs one ad-space load as two groups of rits started side by side: a waterfall group (tertiary
 * configs, then secondary) and a bidding group (primary configs). Each group has a launcher that
 * queues one LoadWorker per rit into its own WorkPool. Each launcher also owns a WaitMark, which
 * tracks every rit's outcome in config order and publishes the current head slot on a ResultFlow.
 * A worker that has loaded an ad records its success there, then waits on these flows before
 * stocking, but never beyond the remaining space timeout. StrategyState holds the shared data:
 * both launchers, the stocked count, the highest stocked ecpm, the space timer and its clock.
 */
package app.ixrefen

import runtime.AdContext
import ad.load.SessionContext
import ad.load.LoadWorker
import adsku.Sku2
import ad.load.worker.BaseStage
import ad.load.worker.WorkPool
import ads.api.Ad
import app.ads.manager.Timeout
import app.flows.FlowPlugins
import app.flows.ResultFlow
import app.flows.SuspendTask
import app.flows.ValueHolder
import app.flows.collectBy
import util.Supplier
import app.log.LogConfig
import app.log.Logger
import app.rit.RitConfig
import app.rit.SpaceState
import app.rit.TimeoutConfig
import app.time.ElapsedClock
import app.task.Task
import com.mc.gates.ad_turbo.core.AppScope
import com.mc.gates.ad_turbo.core.IdGenerator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class IxreFenStrategy(
    ctx: AdContext,
    name: String,
    val spaceCfg: SpaceState
) : BaseStage(ctx, name) {
    // state: 0 waiting, 1 success, 2 stocked, 8 failed
    private class WaitSlot(val rit: RitConfig, private var state: Int) {
        /**
         * Written only by WaitMark.onSuccess; it stays 0 for a slot that never reported a loaded
         * ad, and peekBest and checkEcpmLow compare this value.
         */
        var ecpm: Int = 0

        fun isPending() = state < 2

        fun isFailed() = state == 8

        fun isReady() = state == 1 || state == 2

        fun isStocked() = state == 2

        fun matches(other: RitConfig) = rit == other

        fun setState(state: Int) {
            this.state = state
        }
    }

    /**
     * Keeps one slot per rit in the given order, and that order decides which rit is the head.
     * Every mutation is synchronized and ends with publish(), so collectors of the wait flow
     * always see the head after the latest change.
     */
    private class WaitMark(
        private val ctx: AdContext,
        sortedData: List<RitConfig>
    ) {
        private val slots: LinkedList<WaitSlot>
        private val waitFlow = ResultFlow<ValueHolder<WaitSlot>>()

        init {
            slots = LinkedList()
            for (rit in sortedData) {
                slots.add(WaitSlot(rit, 0))
            }
        }

        /**
         * Walks the list in order and returns the first slot in state 1 or 2, skipping waiting
         * slots; for example, states [0, 1, 2] yield the second slot, and an all-waiting or empty
         * list yields null.
         */
        @Synchronized
        fun firstReady(): WaitSlot? {
            var slot: WaitSlot
            val iterator: Iterator<WaitSlot> = slots.iterator()

            do {
                if (!iterator.hasNext()) {
                    return null
                }

                slot = iterator.next()
            } while (!slot.isReady())
            return slot
        }

        /**
         * Publishes once under the lock if the flow has no completed value yet, so a first
         * collector sees the current head at once; an empty slot list is published as a failure.
         */
        fun getWaitFlow(): Flow<Result<WaitSlot>> {
            if (waitFlow.completedResult == null) {
                synchronized(this) {
                    publish()
                }
            }
            return waitFlow.cancelableStateChangedFlow().map { t ->
                if (t.isSuccess) {
                    Result.success(t.getOrThrow().value)
                } else {
                    // 失败时传播异常（无需类型转换）
                    Result.failure(t.exceptionOrNull()!!)
                }
            }
        }

        // marks the rit failed, then drops it together with the failed slots that directly follow it
        @Synchronized
        fun onFail(rit: RitConfig) {
            LogConfig.withScope("stg:sun").debug(ctx.toString(), "waiter, fail [$rit]")
            val it: MutableIterator<WaitSlot> = slots.iterator()
            // flag becomes true at the matching slot. Slots before it are left untouched, and
            // removal stops at the first following slot that is not failed; with no match nothing
            // is removed, but the head is still republished.
            var flag = false

            while (it.hasNext()) {
                val slot: WaitSlot = it.next()
                if (slot.matches(rit)) {
                    slot.setState(8)
                    flag = true
                }
                if (!flag) {
                    continue
                }
                if (!slot.isFailed()) {
                    break
                }
                it.remove()
            }
            // Republishing after removal lets waiting workers see the next rit become head; once
            // the list is empty, collectors receive a failure instead.
            publish()
        }

        /**
         * Sets only the first matching slot to stocked. The slot stays in the list, so a stocked
         * head keeps blocking later rits that wait on the head, and bidding waiters stop on it.
         */
        @Synchronized
        fun onStocked(rit: RitConfig) {
            LogConfig.withScope("stg:sun").debug(ctx.toString(), "waiter, stocked [$rit]")
            val iterator: Iterator<WaitSlot> = slots.iterator()

            while (iterator.hasNext()) {
                val slot: WaitSlot = iterator.next()
                if (slot.matches(rit)) {
                    slot.setState(2)
                    break
                }
            }
            publish()
        }

        /**
         * Records state 1 and the ad's ecpm for the first matching slot; performStocking calls
         * this before it waits, so the worker's own slot is already ready when peekBest runs.
         */
        @Synchronized
        fun onSuccess(rit: RitConfig, ecpm: Int) {
            LogConfig.withScope("stg:sun").debug(ctx.toString(), "waiter, success [$rit]")
            val iterator: Iterator<WaitSlot> = slots.iterator()

            while (iterator.hasNext()) {
                val slot: WaitSlot = iterator.next()
                if (slot.matches(rit)) {
                    slot.setState(1)
                    slot.ecpm = ecpm
                    break
                }
            }
            publish()
        }

        /**
         * Callers hold the WaitMark lock. The head is published whatever its state; readers decide
         * from isPending, isStocked and the rit.
         */
        private fun publish() {
            val first = slots.firstOrNull() ?: run {
                waitFlow.tryFail(null)
                return
            }
            waitFlow.trySucceed(ValueHolder(first))
        }
    }

    /**
     * Holds the WorkPool created by run() so that StrategyState.stopLaunchers can stop it; it
     * stays null before run, and for bidding when there are no rits.
     */
    abstract class Launcher : Runnable {
        private var job: WorkPool? = null

        fun getJob() = job

        protected fun setJob(job: WorkPool?) {
            this.job = job
        }

        override fun run() {}
    }

    /**
     * Starts the waterfall rits. Its WaitMark order is the waterfall order built in onStart, so a
     * lower position must become head before a later rit stocks without timing out.
     */
    private inner class WaterfallLauncher(private val rits: List<RitConfig>) : Launcher() {
        private val waitMark = WaitMark(ctx, rits.toList())

        fun waitFlow() = waitMark.getWaitFlow()

        fun getWaitMark() = waitMark

        override fun run() {
            super.run()
            val context = ctx
            val workers = rits.map { rit ->
                val id = IdGenerator.nextAid()
                // The same spaceCfg.request is shared by every worker; the !! throws if the
                // request is null.
                val desc = SessionContext(rit, spaceCfg.request!!)
                val worker = IxreFenWorker(id, context, "stg:sun:w", desc, stockLimit())
                worker.setWaitTime(currentPolicy().waterfallWaitMs())
                worker
            }
            // Concurrency comes from the policy with a floor of 1, so a configured 0 still gives
            // one parallel load. The pool is also stored on the strategy.
            val pool = WorkPool("stg:sun:wp", currentPolicy().waterfallConcurrency().coerceAtLeast(1))
            this@IxreFenStrategy.pool = pool
            setJob(pool)
            pool.start()
            pool.scope.launch {
                for (worker in workers) {
                    pool.submitStrict(worker)
                }
                // reset() follows all submits, so the pool is closed only after every worker is
                // queued.
                pool.reset()
            }
        }

        private inner class IxreFenWorker(
            id: Int,
            ctx: AdContext,
            logScope: String,
            desc: SessionContext,
            limit: Int
        ) : LoadWorker(id, ctx, logScope, desc, limit) {

            /**
             * checkEcpmLow compares the ad with the best ready slot, or with the highest stocked
             * ecpm when no slot is ready. A lower ad is dropped instead of stocked.
             */
            private fun stockOrDrop(ad: Ad) {
                val check = checkEcpmLow(ad.ecpm)
                if (check.first) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "water; drop, ecpm is low [${ad.ecpm}] then stocked [${check.second}]"
                    )
                    drop(ad)
                    return
                }
                super.performStocking(ad)
            }

            /**
             * Skips loading once anything is stocked, or when the bidding group's first ready slot
             * has a higher ecpm than this rit's rank; for example, bid ecpm 300 against rank 200
             * skips the rit.
             */
            override fun shouldLoad(): Boolean {
                if (this@IxreFenStrategy.flowState.hasStocked()) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "water; has stocked, do not load rit"
                    )
                    return false
                }
                val top = this@IxreFenStrategy.flowState.peekTop()
                if (top != null && desc().getConfig().getRank() < top.ecpm) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "water; do not load low rit [${desc().getConfig().getRank()}, ${top.ecpm}]"
                    )
                    return false
                }
                return super.shouldLoad()
            }

            /**
             * Order: the base handling runs first, then handleStocked counts the stock and may
             * notify callbacks, then the slot is marked stocked so that waiters wake.
             */
            override fun onStocked(sku: Sku2) {
                super.onStocked(sku)
                handleStocked(sku)
                getWaitMark().onStocked(desc().getConfig())
            }

            override fun performStocking(iBaseAd: Ad) {
                // Stocking, or dropping, is followed by stop() of the whole strategy, so the first
                // waterfall ad that reaches this task ends the space flow.
                val stocking = object : Task() {
                    override fun execute() {
                        stockOrDrop(iBaseAd)
                        this@IxreFenStrategy.stop()
                    }
                }
                val waitMark = getWaitMark()
                if (waitMark == null) {
                    stocking.run()
                    return
                }
                waitMark.onSuccess(desc().getConfig(), iBaseAd.ecpm)
                this@IxreFenStrategy.logger.debug(
                    "${logScope()};[aid:${adId()}]",
                    "water; mark success [$iBaseAd]"
                )
                this@IxreFenStrategy.scope.launch {
                    // The wait is the policy's waterfall wait capped by the time left in the space
                    // timeout; see computeWaitTime.
                    val waitMs = this@IxreFenStrategy.flowState.computeWaitTime(currentPolicy().waterfallWaitMs())
                    iBaseAd.ecpm
                    val result = try {
                        this@IxreFenStrategy.logger.debug(
                            "${logScope()};[aid:${adId()}]",
                            "water; wait high [$waitMs]"
                        )
                        // The collector ends the collection by throwing CancellationException.
                        // done is 1 only when this rit became head. A null head or a stocked head
                        // ends it with 0, and failures from the flow are passed over so waiting
                        // goes on. A timeout gives null, mapped to -1.
                        withTimeoutOrNull(waitMs) {
                            // done becomes 1 once this rit is at the head of the waterfall queue
                            var done = 0
                            waitMark.getWaitFlow().collectBy(FlowPlugins.ON_ERROR_IGNORE_CANCEL) { slotResult ->
                                if (slotResult.isSuccess) {
                                    val slot = slotResult.getOrNull()
                                    if (slot?.rit == null) {
                                        throw CancellationException("abort 1")
                                    }
                                    if (slot.rit == desc().getConfig()) {
                                        done = 1
                                        throw CancellationException("abort 2")
                                    }
                                    if (slot.isStocked()) {
                                        throw CancellationException("abort 3")
                                    }
                                }
                            }
                            done
                        } ?: -1
                    } catch (e: Exception) {
                        this@IxreFenStrategy.logger.debug(
                            "${logScope()};[aid:${adId()}]",
                            "water; wait with exception",
                            e
                        )
                        -1
                    }
                    // Every outcome runs stocking; the branches differ only in the log line.
                    // Example: with waterfall [A, B], B loads while A waits; A fails, onFail
                    // removes A, B becomes head, done = 1, and B stocks.
                    when (result) {
                        -1 -> {
                            this@IxreFenStrategy.logger.debug(
                                "${logScope()};[aid:${adId()}]",
                                "water; wait high timeout"
                            )
                            stocking.run()
                        }
                        1 -> {
                            stocking.run()
                            this@IxreFenStrategy.logger.debug(
                                "${logScope()};[aid:${adId()}]",
                                "water; already for stock"
                            )
                        }
                        else -> {
                            this@IxreFenStrategy.logger.debug(
                                "${logScope()};[aid:${adId()}]",
                                "water; nothing wait [$result]"
                            )
                            stocking.run()
                        }
                    }
                }
            }

            override fun onBegin() {
                super.onBegin()
            }

            /**
             * Marking the failure removes this rit's slot, so a later rit that is waiting can
             * become head.
             */
            override fun onLoadFailed() {
                super.onLoadFailed()
                getWaitMark().onFail(desc().getConfig())
            }

            /**
             * After the base check, the ad is dropped while hasPendingWait holds, meaning the
             * space timer reports timed out or something is already stocked. The slot is marked
             * failed first so waiters advance, and the drop uses code 50203.
             */
            override fun shouldDrop(iBaseAd: Ad): Boolean {
                if (super.shouldDrop(iBaseAd)) {
                    return true
                }
                if (hasPendingWait()) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "water; drop, chan is stopped"
                    )
                    getWaitMark().onFail(desc().getConfig())
                    drop(iBaseAd, 50203, "timeout-success")
                    return true
                }
                return false
            }
        }
    }

    /**
     * Starts the bidding rits. The supplier returns the waterfall wait flow only when a bid has
     * loaded, so each bid waits on the waterfall head as it is at that time.
     */
    private inner class BiddingLauncher(
        private val rits: List<RitConfig>,
        private val waterfall: Supplier<Flow<Result<WaitSlot>>>
    ) : Launcher() {
        private val waitMark = WaitMark(ctx, rits.toList())

        fun waitFlow() = waitMark.getWaitFlow()

        fun getWaitMark() = waitMark

        fun getWaterfall() = waterfall

        override fun run() {
            super.run()
            // With no rits, no pool is created and getJob stays null; the bidding WaitMark is then
            // empty and publishes a failure.
            if (rits.isEmpty()) {
                return
            }
            val workers = rits.map { rit ->
                val id = IdGenerator.nextAid()
                val context = ctx
                val desc = SessionContext(rit, spaceCfg.request!!)
                val worker = SunBiddingWorker(id, context, "stg:sun:b", desc, stockLimit())
                worker.setWaitTime(currentPolicy().biddingWaitMs())
                worker
            }
            // The pool size is the number of workers capped at 8; 12 rits run 8 at a time, and 3
            // rits run all 3 together.
            val pool = WorkPool("stg:sun:bp", workers.size.coerceAtMost(8))
            pool.start()
            setJob(pool)
            pool.scope.launch {
                for (worker in workers) {
                    pool.submitStrict(worker)
                }
                pool.reset()
            }
        }

        private inner class SunBiddingWorker(
            id: Int,
            ctx: AdContext,
            logScope: String,
            desc: SessionContext,
            limit: Int
        ) : LoadWorker(id, ctx, logScope, desc, limit) {

            private fun stockOrDrop(ad: Ad) {
                val check = checkEcpmLow(ad.ecpm)
                if (check.first) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "bid; drop, ecpm is low [${ad.ecpm}] then stocked [${check.second}]"
                    )
                    drop(ad)
                    return
                }
                super.performStocking(ad)
            }

            /**
             * Unlike the waterfall worker, this has no rank check against other slots; only an
             * earlier stock stops a bid from loading.
             */
            override fun shouldLoad(): Boolean {
                if (this@IxreFenStrategy.flowState.hasStocked()) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "bid; has stocked, do not load rit"
                    )
                    return false
                }
                return super.shouldLoad()
            }

            override fun onStocked(sku: Sku2) {
                super.onStocked(sku)
                handleStocked(sku)
                getWaitMark().onStocked(desc().getConfig())
            }

            override fun performStocking(iBaseAd: Ad) {
                val stocking = object : Task() {
                    // This task only stocks or drops; it does not stop the strategy, so waterfall
                    // loads can continue after a bid is stocked.
                    override fun execute() {
                        stockOrDrop(iBaseAd)
                    }
                }
                getWaitMark().onSuccess(desc().getConfig(), iBaseAd.ecpm)
                val ecpm = iBaseAd.ecpm
                val waterfallWait: Flow<Result<WaitSlot>> = getWaterfall().get()
                this@IxreFenStrategy.scope.launch {
                    val waitMs = this@IxreFenStrategy.flowState.computeWaitTime(currentPolicy().biddingWaitMs())
                    runCatching {
                        this@IxreFenStrategy.logger.debug(
                            "${logScope()};[aid:${adId()}]",
                            "bid; wait high [$waitMs]"
                        )
                        // Waiting continues while the waterfall head is pending (waiting or loaded
                        // but not stocked) and its rank is above this bid's ecpm. With a bid of
                        // 250, a head ranked 300 keeps the wait, while a head ranked 200, a
                        // stocked head or an empty waterfall ends it.
                        withTimeoutOrNull(waitMs) {
                            // keeps waiting while the head waterfall rit is pending and priced above this bid
                            waterfallWait.collectBy(FlowPlugins.ON_ERROR_IGNORE_CANCEL) { slotResult ->
                                if (slotResult.isFailure) {
                                    throw CancellationException("abort 1")
                                }
                                val slot = slotResult.getOrThrow()
                                if (slot.rit.getRank() <= ecpm || !slot.isPending()) {
                                    throw CancellationException("abort 2")
                                }
                            }
                        }
                    }.onFailure { e ->
                        if (e is CancellationException) {
                            this@IxreFenStrategy.logger.debug(
                                "${logScope()};[aid:${adId()}]",
                                "bid; perform stocking [${e.message}]"
                            )
                        }
                    }
                    // Runs after a timeout, after the abort and after any other failure alike, so
                    // a loaded bid always reaches stockOrDrop.
                    stocking.run()
                }
            }

            override fun onLoadFailed() {
                super.onLoadFailed()
                getWaitMark().onFail(desc().getConfig())
            }

            override fun shouldDrop(iBaseAd: Ad): Boolean {
                if (super.shouldDrop(iBaseAd)) {
                    return true
                }
                if (hasPendingWait()) {
                    this@IxreFenStrategy.logger.warn(
                        "${logScope()};[aid:${adId()}]",
                        "bid; drop, chan is stopped"
                    )
                    getWaitMark().onFail(desc().getConfig())
                    drop(iBaseAd, 50203, "timeout-success")
                    return true
                }
                return false
            }
        }
    }

    /**
     * Shared by all workers of both groups; the launchers are assigned in onStart before any wait
     * can read them through peekTop or peekBest.
     */
    private inner class StrategyState(val ctx: AdContext) {
        var waterfallLauncher: WaterfallLauncher? = null
        var biddingLauncher: BiddingLauncher? = null
        val stockedCount = AtomicInteger()
        /**
         * Starts at Int.MIN_VALUE, and handleStocked raises it to the highest ecpm stocked so far;
         * checkEcpmLow uses it only when no slot is ready.
         */
        var minEcpm: Int = Int.MIN_VALUE
        private val timeout = AtomicReference<Timeout>()
        /**
         * Read once when the state is built, so a later policy change does not move the space
         * deadline.
         */
        private val timeoutMs = currentPolicy().timeoutMs()
        private val clock = ElapsedClock.start()

        /**
         * remain = timeoutMs - elapsed. With timeoutMs 3000 and 1200 ms elapsed: want 1000 gives
         * 1000, want 2500 gives 1800, and want 0 gives the full 1800. With 3500 ms elapsed, any
         * positive want gives 0.
         */
        fun computeWaitTime(want: Long): Long {
            val elapsed = clock.elapsed()
            val remaining = timeoutMs - elapsed
            val slideMs = 0L
            val remain = remaining - slideMs
            logger.debug(ctx.toString(), "compute rit wait time [want:$want, remain: $remain]")
            if (want <= 0L) {
                return remain.coerceAtLeast(0L)
            } else if (remain < 0L) {
                return 0L
            }
            return want.coerceAtMost(remain)
        }

        /**
         * Looks only at bidding slots; the waterfall shouldLoad uses it to skip rits ranked below
         * a bid that has already loaded.
         */
        fun peekTop(): WaitSlot? {
            return biddingLauncher?.getWaitMark()?.firstReady()
        }

        /**
         * Takes the first ready slot of each group and returns the one with the higher ecpm. On a
         * tie the waterfall slot wins, because the comparison is strict: w 300 against b 300
         * returns w.
         */
        @Synchronized
        fun peekBest(): WaitSlot? {
            val w = waterfallLauncher?.getWaitMark()?.firstReady()
            val b = biddingLauncher?.getWaitMark()?.firstReady()
            return if (w != null && b != null) {
                if (w.ecpm < b.ecpm) b else w
            } else {
                w ?: b
            }
        }

        fun hasStocked(): Boolean {
            return 0 < stockedCount.get()
        }

        /**
         * Reports isTimedOut of the stored timer, and false before startTimeout has stored one.
         */
        fun isTimerRunning(): Boolean {
            return timeout.get()?.isTimedOut() ?: false
        }

        fun startTimeout() {
            val timer = Timeout.create(object : SuspendTask {
                override suspend fun run() {
                    onSpaceTimeout()
                }
            })
            // compareAndSet lets only the first call start a timer. The clock is reset here, so
            // computeWaitTime measures from the timer start, not from when the state was built.
            if (timeout.compareAndSet(null, timer)) {
                clock.reset()
                val ms = timeoutMs
                logger.debug(ctx.toString(), "load, start space timeout [$ms]")
                timer.start(ms)
            }
        }

        fun cancelTimeout() {
            timeout.get()?.cancel()
        }

        /**
         * A launcher whose run did not create a pool has a null job and is skipped.
         */
        fun stopLaunchers() {
            waterfallLauncher?.getJob()?.stop()
            biddingLauncher?.getJob()?.stop()
        }
    }

    override val logger: Logger
        get() = LogConfig.withScope("stg:sun")

    private val scope = AppScope.INSTANCE.getScope()
    private val flowState = StrategyState(ctx)
    private fun stockLimit(): Int {
        // Without a rit configuration the workers get a limit of 0.
        return spaceCfg.rit?.limit() ?: 0
    }

    private fun currentPolicy(): TimeoutConfig {
        return spaceCfg.rit?.getTimeoutConfig() ?: TimeoutConfig.default
    }

    /**
     * Returns whether the ecpm is low and the threshold it was compared with. Example: best ready
     * ecpm 400 and ad 350 give (true, 400), while an equal ecpm is not low. With no ready slot and
     * nothing stocked, minEcpm is Int.MIN_VALUE, so nothing counts as low.
     */
    private fun checkEcpmLow(ecpm: Int): Pair<Boolean, Int> {
        val topSlot = flowState.peekBest() ?: return Pair(flowState.minEcpm > ecpm, flowState.minEcpm)
        return Pair(ecpm < topSlot.ecpm, topSlot.ecpm)
    }

    private fun hasPendingWait(): Boolean {
        // Either condition makes shouldDrop discard a newly loaded ad.
        return flowState.isTimerRunning() || flowState.hasStocked()
    }

    private fun handleStocked(sku: Sku2) {
        // incrementAndGet lets exactly one stocking see the value 1, so onAdLoaded fires once per
        // space even when both groups stock at the same time.
        val stocked = flowState.stockedCount.incrementAndGet()
        if (stocked == 1) {
            for (item in callbacks()) {
                item.onAdLoaded(sku.adMaterial)
            }
        }
        val ecpm = sku.adMaterial.ecpm
        // The check and the write are separate steps, so minEcpm only ever rises with higher
        // stocked ecpm values.
        if (ecpm > flowState.minEcpm) {
            flowState.minEcpm = ecpm
        }
        logger.debug(ctx.toString(), "load, stocked [$stocked, e-top:${flowState.minEcpm}]")
    }

    fun onSpaceTimeout() {
        logger.warn(ctx.toString(), "space flow timeout")
        // Callbacks get a load failure only when no slot in either group is ready; if some ad has
        // loaded, the timeout only logs it. Both paths stop the strategy.
        val top = flowState.peekBest()
        if (top == null) {
            for (item in callbacks()) {
                item.onLoadFail(200021, "space flow timeout")
            }
        } else {
            logger.info(ctx.toString(), "peek current top material [rit:${top.rit.getId()}, ecpm:${top.ecpm}]")
        }
        stop()
    }

    /**
     * Cancelling the timer and stopping both pools ends queued and running workers; a pending bid
     * wait still ends through its own timeout.
     */
    override fun onStopped() {
        super.onStopped()
        logger.debug(ctx.toString(), "space flow stopped")
        flowState.cancelTimeout()
        flowState.stopLaunchers()
    }

    override fun onStart() {
        super.onStart()
        // The waterfall order is tertiary configs first, then secondary. That order fixes the
        // WaitMark heads and the 1-based positions set below, while bidding rits all get position
        // 0.
        val waterfall = mutableListOf<RitConfig>()
        val bidding = mutableListOf<RitConfig>()
        val skuListener = spaceCfg.rit?.getDetail()
        if (skuListener != null) {
            skuListener.prepare()
            if (!skuListener.getPrimaryConfigs().isNullOrEmpty()) {
                bidding.addAll(skuListener.getPrimaryConfigs()!!)
            }
            if (!skuListener.getTertiaryConfigs().isNullOrEmpty()) {
                waterfall.addAll(skuListener.getTertiaryConfigs()!!)
            }
            if (!skuListener.getSecondaryConfigs().isNullOrEmpty()) {
                waterfall.addAll(skuListener.getSecondaryConfigs()!!)
            }
        }
        waterfall.forEachIndexed { i, rit ->
            rit.position = i + 1
            logger.debug(ctx.toString(), "rits-waterfall, ---- $rit")
        }
        for (rit in bidding) {
            rit.position = 0
            logger.debug(ctx.toString(), "rits-bidding ---- $rit")
        }
        if (waterfall.isEmpty() && bidding.isEmpty()) {
            logger.debug(ctx.toString(), "all rit is empty!!!")
        }
        // The waterfall launcher is created and run first, because the bidding supplier below
        // closes over it to reach its wait flow.
        val waterfallLauncher = WaterfallLauncher(waterfall)
        flowState.waterfallLauncher = waterfallLauncher
        waterfallLauncher.run()
        val biddingLauncher = BiddingLauncher(bidding) {
            waterfallLauncher.waitFlow()
        }
        flowState.biddingLauncher = biddingLauncher
        biddingLauncher.run()
        // The timer starts after both pools are launched, and its clock reset defines the time
        // left that workers use for their waits.
        flowState.startTimeout()
        // combine first emits once both wait flows have a value, then on every new head in either
        // group. Callbacks get an all-fail error on the main dispatcher only when both groups
        // report failure, for example when both rit lists start empty.
        scope.launch {
            // 合并两个流的最新结果
            combine(waterfallLauncher.waitFlow(), biddingLauncher.waitFlow()) { waterResult, bidResult ->
                waterResult to bidResult
            }.collectBy { (waterResult, bidResult) ->
                if (waterResult.isFailure && bidResult.isFailure) {
                    logger.warn(ctx.toString(), "load, all failed")
                    // 切换到主线程执行回调
                    withContext(Dispatchers.Main) {
                        for (cb in callbacks()) {
                            cb.onLoadFail(200001, "all fail")
                        }
                    }
                    stop()
                }
            }
        }
    }
}
