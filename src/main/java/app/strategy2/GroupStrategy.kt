package app.strategy2

import ad.load.worker.BaseStage
import ad.load.worker.StrategyRegistry
import ads.report.AdEventReporter
import app.log.LogConfig
import app.pool2.CacheManager
import app.queue.StateTransitionMachine
import app.sku.SkuPool
import app.sku.ObservableSkuList
import app.strategy.GateLimiter
import app.strategy.StrategyRegistry
import app.waterfall.LoopFrozenCtl
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.strategyContext
import com.mc.gates.ad_turbo.core.asAdStrategy
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import runtime.AdContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class GroupStrategy(ctx: AdContext, name: String) : BaseStage(ctx, name) {

    override val logger = LogConfig.withScope("STG:group")

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.Main)
    private val counter = AtomicInteger(0)

    override fun onStarted() {
        super.onStarted()
    }

    override fun onStopped() {
        super.onStopped()
        // Cancelling the shared job ends every delay and collector launched in scope.
        job.cancel()
    }

    /**
     * Any missing config, group or controller, or a realtime-only group, stops the stage before
     * any state is registered.
     */
    override fun onStart() {
        super.onStart()
        val cfg = AdLoader.config
        if (null == cfg) {
            logger.warn("$context", "no cfg found")
            stop()
            return
        }
        val groupConfig = cfg.getGroupOfStrategy(stageName)
        if (null == groupConfig) {
            logger.warn("$context", "no group found [$stageName]")
            stop()
            return
        }
        if (groupConfig.isCustom()) {
            logger.warn("$context", "stop on realtime-only group mode [$stageName]")
            stop()
            return
        }
        val ctl = StrategyRegistry.getGroup(stageName)
        if (null == ctl) {
            logger.warn("$context", "no group ctl found [$stageName]")
            stop()
            return
        }
        logger.info("$context", "group started [${ctl.name}, $stageName]")
        val ctm = StateTransitionMachine()
        // State 1 counts rounds. Value determination runs only when ctl is expired; its callback
        // resets the loop count and then moves to state 2.
        ctm.registerProcess(1) { state, type, data ->
            counter.incrementAndGet()
            context.asAdStrategy().setRound(counter.get().toString())
            if (!groupConfig.hasFirst()) {
                logger.warn("$context", "no determining stg found")
                state.setState(2)
                return@registerProcess
            }
            if (ctl.isExpired()) {
                logger.info("$context", "start value determining")
                val stg = ValueDetermineLoadStrategy(
                    strategyContext(context, groupConfig.first.platform, groupConfig.first.sid),
                    groupConfig.first.platform, cfg, groupConfig.first
                ) { highEcpm, lowEcpm, dumper ->
                    ctl.setHighCount(highEcpm)
                    ctl.setLowCount(lowEcpm)
                    ctl.setLoopCount(0)
                    ctl.markUpdatedNow()
                    dumper.put("judge_round", ctl.upLoopCount.toString())
                    dumper.put("ecpm",
                        if (highEcpm < 536870911) highEcpm.toString() else "0")
                    AdEventReporter.report(dumper, "value_judge", "")
                    state.setState(2)
                }
                // The round counter is raised before the determining strategy starts, so the
                // callback sees the incremented value.
                ctl.setUpLoopCount(ctl.upLoopCount + 1)
                stg.start()
            } else {
                state.setState(2)
            }
        }
        ctm.registerProcess(2) { state, type, data ->
            logger.info("$context", "main-battle start")
            if (!groupConfig.hasSecond()) {
                logger.error("$context", "no main-battle found")
                stop()
                return@registerProcess
            }
            val stg = GroupMixLoadStrategy(
                strategyContext(context, groupConfig.second.platform, groupConfig.second.sid),
                groupConfig.second.platform, cfg, groupConfig.second, ctl
            )
            stg.start()
            scope.launch {
                // Every result emitted by the main-battle flow moves the machine to state 3.
                stg.getEventFlow().collect { result ->
                    logger.info("", "$context; main-battle finished. [result:$result]")
                    state.setState(3)
                }
            }
        }
        // State 3 waits adInterval seconds before looping, or 30 s when it is not positive or
        // there is no main-battle config. For example, 45 becomes 45000 ms.
        ctm.registerProcess(3) { state, type, data ->
            var baseDelay = if (groupConfig.hasSecond()) {
                ((groupConfig.second.params?.adInterval.takeIf { it > 0 } ?: 30L) * 1000L)
            } else {
                30 * 1000L
            }
            var increasedDelay = LoopFrozenCtl.computeIncrement(groupConfig.second.platform)
            if (increasedDelay > 0) {
                logger.debug("",
                    "$context; restart interval increment [$increasedDelay], [$baseDelay +$increasedDelay]")
            }
            // The increment is added to the base delay, so 30000 + 5000 gives 35000. An increment
            // of exactly Int.MAX_VALUE replaces the base delay instead of being added.
            baseDelay = if ( increasedDelay != Int.MAX_VALUE.toLong() ) baseDelay + increasedDelay else increasedDelay
            val pJob = scope.launch {
                logger.info("", "$context; will restart flow after [$baseDelay]")
                try {
                    // Cancelling this job makes delay throw CancellationException, which is caught
                    // here. State 5 then returns to state 3 after one second, recomputing the
                    // delay.
                    delay(baseDelay)
                } catch (e: Exception) {
                    state.setState(5)
                    return@launch
                }
                val targetJob = this.coroutineContext.job
                // Clears the platform's waiting-job slot only if it still holds this job, so a
                // newer job stored there is kept.
                StrategyRegistry.get(groupConfig.second.platform).ref.compareAndSet(targetJob, null)
                //suspend and wait for the skus consume in case the list is full.
                if (groupConfig.hasSecond()) {
                    val cache = CacheManager.skuPools().get<ObservableSkuList>(
                        groupConfig.second.platform)
                    if (cache is SkuPool) {
                        if (cache.isFull()) {
                            logger.warn("",
                                "$context; the inventory [${groupConfig.second.platform}] is full, suspend, waiting for consume")
                            // Suspends until consumeFlow emits its first false value.
                            cache.consumeFlow()
                                .filterNot { it }
                                .take(1)
                                .collect {
                                    //wait for the list consuming.
                                }
                        }
                    }
                }
                 // After onStopped cancels the scope, no further state change is made.
                 if (isActive){
                     // During GateLimiter's active hour the loop goes to state 4, which rechecks
                     // after 60 s. Otherwise the whole flow restarts from state 1.
                     if (GateLimiter.isInActiveHour(groupConfig.second.platform)) {
                         state.setState(4)
                     } else {
                         logger.info("", "$context; restart flow")
                         state.setState(1)
                     }
                 }
            }
            // Publishes this delay job as the platform's waiting job. Any previous reference is
            // overwritten here, not cancelled.
            StrategyRegistry.get(groupConfig.second.platform).ref.getAndSet(pJob)
        }
        ctm.registerProcess(4) { state, type, data ->
            scope.launch {
                val duration = 60000L
                logger.info("", "$context; in silent time, recheck flow after [$duration]")
                delay(duration)
                if (isActive) {
                    state.setState(3)
                }
            }
        }
        ctm.registerProcess(5) { state, type, data ->
            scope.launch {
                logger.info("", "$context; reset loop delay ctl")
                delay(1*1000L)
                if (isActive) {
                    state.setState(3)
                }
            }
        }

        ctm.setState(1)
    }

    override fun shouldStart(count: Int): Boolean {
        // Instances are cached and reused, so a stage may start only once.
        if (count > 1) {
            logger.warn("$context", "restart is forbidden")
            return false
        }
        return super.shouldStart(count)
    }
}
