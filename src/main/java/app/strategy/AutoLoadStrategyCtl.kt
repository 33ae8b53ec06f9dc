/*
 * Starts and restarts background ad loading from the strategy config. start() runs once, observes
 * the config LiveData with CfgListener and launches Daemon; a new config key, or a daemon check
 * that finds too few cached strategies, calls onCfgChanged. That method stops all stages and
 * strategies, picks strategy names by GatesManager's retryCount mode, and launches each with
 * source "internal" after a preparation coroutine that awaits consent. loadGate and loadCount
 * carry once-per-process state across these calls.
 */
package app.strategy

import ad.load.worker.StageFactory
import ad.load.worker.StageManager
import ad.log.GatesConfig
import ad.log.GatesManager
import ads.StrategyConfig
import ads.AdMeta
import ads.report.AdEventReporter
import androidx.lifecycle.Observer
import admanager.ConsentManager
import app.flows.AtomicFlag
import app.log.LogConfig
import app.pool2.CacheManager
import app.strategy2.StrategyCache
import com.mc.gates.ad_turbo.core.AdLoader
import com.mc.gates.ad_turbo.core.FetcherHolder
import com.mc.gates.ad_turbo.core.GatesRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

// 控制后台策略的启动与停止
class AutoLoadStrategyCtl private constructor() {

    private val logger = LogConfig.withScope("ctl:at")

    // 保证服务开启后，只能有一次启动
    private val stateGate = AtomicFlag()

    // 策略配置更新监听, 更新后需要重新启动
    private val cfgListener = CfgListener()

    /**
     * Acts only when configKey differs from the previous one, so an equal config delivered again
     * does nothing; on a change it reports the event, restarts strategies through onCfgChanged,
     * then rebinds the cache pools.
     */
    private inner class CfgListener : Observer<StrategyConfig> {
        private var lastHash = ""

        override fun onChanged(t: StrategyConfig?) {
            t ?: return
            val old = lastHash
            lastHash = t.configKey
            if (old != lastHash) {
                logger.getTaggedLogger("").info("cfg changed, [$old] -> [$lastHash]")
                AdEventReporter.trackEvent("gates__ad_cfg_change","sdk", mapOf(
                    "hash_from" to old, "hash_to" to lastHash
                ))
                onCfgChanged(t)

                // Rebind failures are logged and not rethrown out of the observer.
                try {
                    CacheManager.typePools.rebindPools()
                } catch (e: Exception) {
                    logger.error("", "update merged pool error", e)
                }
            }
        }
    }

    // 定期检查，必要时重新拉取策略
    private val daemon = Daemon()
    private inner class Daemon : Runnable {
        private val inv : Long = 120000L
        private val scope = Job()
        private val run = AtomicInteger()
        // Mode 0 always counts as satisfied. Otherwise the cache must hold at least 80% of the
        // config's high count, rounded, and at least 1 when that count is positive: a high count
        // of 7 needs 6 entries (5.6 rounds to 6), a count of 1 needs 1, and no config needs 0.
        fun satisfied() : Boolean {
            val mode = GatesManager.instance.retryCount
            if (mode == 0) return true

            val sid = StrategyCache.instance.size()
            val cfg = FetcherHolder.strategyLiveData.value
            val value = if (cfg == null) 0 else cfg.getHighCount().let {
                if (it > 0) (it * 0.8).roundToInt().coerceAtLeast(1) else it
            }
            return sid >= value
        }

        fun start() {
            GatesRuntime.scope.launch(Dispatchers.Default + scope) {
                while (true) {
                    // 前5次每分钟检查一次，之后按 inv 间隔
                    delay(if (run.get() < 5) 60000L else inv)
                    if (isActive) run.incrementAndGet()
                    else break

                    run()
                }
            }
        }

        // When the cache is short, the current config is re-applied through onCfgChanged, which
        // stops and restarts every strategy; a missing config or one with no typed groups is only
        // logged.
        override fun run() {
            val skip = satisfied()
            if (!skip) {
                logger.getTaggedLogger("dam").debug("try active strategies")
                val cfg = FetcherHolder.strategyLiveData.value
                if (cfg == null) {
                    logger.getTaggedLogger("dam").error("invalid adc")
                    return
                }

                if (!cfg.getTypedGroups().isNullOrEmpty()) {
                    onCfgChanged(cfg)
                } else {
                    logger.getTaggedLogger("dam").debug("skip for nothing")
                }
            } else {
                logger.getTaggedLogger("dam").debug("bingoo")
            }
        }
    }

    /**
     * Both fields are shared by every onCfgChanged call: loadGate guards the SDK checks, loadCount
     * the first-round delay.
     */
    private val loadGate = AtomicFlag()
    private val loadCount = AtomicInteger(0)
    /**
     * Stops every running stage and strategy before picking the new set. Mode 0 starts nothing, 1
     * starts the all-bidding strategies, 2 starts all of them. Any other mode starts the first
     * slot of each typed group, with an empty name when a group has no slot.
     */
    fun onCfgChanged(flatAdc: StrategyConfig) {
        StageManager.instance.stopAll()
        StrategyCache.instance.stopAll()

        val mode = GatesManager.instance.retryCount
        logger.getTaggedLogger("").debug("mode: $mode")
        val pns = when (mode) {
            0 -> emptyList<String>()
            1 -> flatAdc.getBiddingStrategyNames()
            2 -> flatAdc.strategyNames
            else -> flatAdc.getTypedGroups().map { it.firstSlot()?.name ?: "" }
        }
        // Load creators are built at most once per process, and only in debug mode. The load
        // coroutine below waits for this one, and so for consent.
        val prepared = GatesRuntime.scope.launch(Dispatchers.Main.immediate) {
            val pList =  flatAdc.getPlatforms()
            val auto = GatesConfig.instance.isDebug
            if (!loadGate.isSet()) logger.getTaggedLogger("").debug("prepare sdk [auto:$auto]")
            if (auto && pList.isNotEmpty() && loadGate.trySet()) {
                pList.forEach { p ->
                    StageFactory.isSdkAvailable(p)
                }
            }

            ConsentManager.awaitReady()
        }

        // A strategy with a non-empty definition is built from it; a missing or empty definition
        // falls back to building from the name alone.
        val strategies = pns.map { name ->
            val def = flatAdc.findStrategyDef(name)
            if (def.isNullOrEmpty()) AdMeta.createWithStrategy(name) else AdMeta.create(def)
        }
        GatesRuntime.scope.launch(Dispatchers.Main.immediate) {
            // Loads wait for the preparation coroutine, so none starts before ConsentManager
            // reports ready.
            prepared.join()
            // 首次启动时延迟
            if (loadCount.get() == 0) {
                val second = GatesManager.instance.checkIntervalMs
                logger.debug("", "first delay [$second]")
                delay(second)
            }
            loadCount.incrementAndGet()

            for (strategy in strategies) {
                logger.getTaggedLogger("").debug("start by [$strategy]")
                // Source "internal" makes GateLimiter.check apply its 24-hour active-duration
                // window to these loads.
                AdLoader.loadWithScope(strategy, null, "internal")
            }
        }
    }

    /**
     * Repeat calls return at once because stateGate is already set. observeForever must run on the
     * main thread, and if the LiveData already holds a config the listener receives it right away.
     */
    fun start() {
        if (!stateGate.trySet()) return
        // 监听配置变化
        FetcherHolder.strategyLiveData.observeForever(cfgListener)
        daemon.start()
    }

    companion object {
        /**
         * Created on first access; Kotlin's default lazy is synchronized, so all callers share one
         * instance.
         */
        val instance: AutoLoadStrategyCtl by lazy { AutoLoadStrategyCtl() }
    }

}
