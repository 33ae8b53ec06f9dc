/*
 * Runs an ecpm waterfall as a load stage. On start it takes the eligible ecpm list from the
 * EcpmRangeStrategy and hands it to a ConsumeQueue whose consumer loads one layer at a time. For
 * each layer, a WaterfallLoadTask starts one worker per source in its own WorkPool and publishes
 * either the first success or an all-fail. After each result the consumer decides whether to take
 * the next layer. When it stops, continueWaterfall completes layerIndexFlow with the success
 * count, reports metrics and finishes the stage, while resultFlow carries BidFlag states for
 * getResultFlow.
 */
package app.waterfall2

import ad.load.worker.AdSource
import ad.load.worker.BaseStage
import ad.load.worker.LoadCallback
import ad.load.worker.SimpleLoadWorker
import ad.load.worker.StageFactory
import ad.load.worker.WorkPool
import ads.LayerPool
import ads.StrategyConfig
import ads.report.AdEventReporter
import app.shower.Shower
import runtime.AdContext
import ads3.PlaceholderAd
import com.mc.gates.ad_turbo.core.adMeta
import app.flows.AtomicFlag
import app.flows.ResultFlow
import app.strategy.GateLimiter
import app.log.LogConfig
import app.log.Logger
import app.queue.ConsumeQueue
import loader.SourceProvider
import ads.api.Ad
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.IdGenerator
import com.mc.gates.ad_turbo.core.asAdStrategy
import com.mc.gates.ad_turbo.core.trackInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

open class WaterfallStrategy constructor(ctx: AdContext, name: String, adc: StrategyConfig, virtual: EcpmRangeStrategy) :
    BaseStage(ctx, name), SourceProvider {

    private val adConfig: StrategyConfig = adc

    private val mixStrategy: EcpmRangeStrategy = virtual

    override val logger: Logger
        get() = waterfallLogger

    /**
     * Completes only when continueWaterfall publishes the number of successful layer loads.
     */
    override fun loadFlow(): Flow<Result<Int>> {
        return layerIndexFlow.firstStateCompletedFlow();
    }

    override val sourceFlow: Flow<Result<Int>>
        get() = loadFlow()

    override fun onStart() {
        super.onStart()

        val works = WorkPool(ctx.toString(), 2)
        works.start()
        pool = works

        val eligibleEcpms = mixStrategy.getEligibleEcpms()

        // 每取出一层 ecpm 就加载该层，并根据结果决定是否继续取下一层
        val singleLayerConsumer = Shower<ConsumeQueue, Any> { queue, ecpm ->
            if (ecpm !is Int) return@Shower
            GatesRuntime.scope.launch {
                loadLayer(ecpm).collect { result ->
                    var moveOn = true
                    if (result.isFailure) {
                        if (shouldAbortLayer(ecpm)) {
                            moveOn = false
                        }
                    } else {
                        loadMetrics.setLoadCount(loadMetrics.getLoadCount() + 1)
                        moveOn = !acceptResult(ecpm, result.getOrNull())
                        resultFlow.trySucceed(BidFlag.createLoaded(ecpm))
                    }
                    if (!moveOn || !queue.consumeNext()) {
                        continueWaterfall(loadMetrics.getLoadCount())
                    }
                }
            }
        }

        val item = ConsumeQueue(eligibleEcpms, GatesRuntime.scope, singleLayerConsumer)

        // reset clears only loadCount, so layerLevel and layerEcpm keep their earlier values, and
        // the start time is taken just before the first layer is requested.
        loadMetrics.reset()
        loadMetrics.markStart()

        // An empty eligible list goes straight to continueWaterfall(0), which emits the default
        // BidFlag and notifies no listeners.
        if (!item.consumeNext()) {
            continueWaterfall(0);
        }
    }


    /**
     * Returning true stops the waterfall after a failed layer instead of trying the next one.
     */
    protected open fun shouldAbortLayer(layerEcpm: Int): Boolean {
        return false;
    }

    /**
     * Returning true means the success is final; returning false keeps loading lower layers after
     * a success.
     */
    protected open fun acceptResult(layerEcpm: Int, result: Any?): Boolean {
        return true;
    }


    protected open fun finishWaterfall(layerIndex: Int) {
        stop()
    }


    /**
     * layerIndex is the load count, not a position in the list. Zero emits BidFlag.default and
     * skips listeners, and any positive count sends a PlaceholderAd to every callback before
     * finishWaterfall runs.
     */
    private fun continueWaterfall(layerIndex: Int) {
        this.layerIndexFlow.trySucceed(layerIndex)

        if (layerIndex == 0) {
            this.resultFlow.trySucceed(BidFlag.default)
        }
        loadMetrics.markEnd()
        loadMetrics.report()

        if (layerIndex > 0) {
            for (listener in BaseStage.callbacksOf(this)) {
                listener.onAdLoaded(PlaceholderAd(ctx.trackInfo().getTrackId(), mixStrategy.strategyType, ctx.adMeta().adPos))
            }
        }

        finishWaterfall(layerIndex)
    }


    /**
     * While startGate is not set, the worker is not submitted and only a warning is logged.
     */
    protected fun submitWork(worker: SimpleLoadWorker, workPool: WorkPool) {
        // 检查是否启动;
        if (startGate.get()) {
            workPool.submit(worker)
        } else {
            newLogBuilder().warn("$ctx;${describe()}; can't submit a work on a stopped stg")
        }
    }

    /**
     * 加载层
     */
    private fun loadLayer(layerEcpm: Int): Flow<Result<Any>> {

        // An unknown ecpm yields a single failure without changing metrics or BidFlag, so the
        // consumer treats it like a failed layer.
        val stgConfig = mixStrategy.getLayer(layerEcpm) ?: return flowOf(
            Result.failure(NullPointerException("No layer found with ecpm[$layerEcpm]"))
        )

        // layerLevel counts the layers that were started, and layerEcpm keeps the most recent one.
        loadMetrics.setLayerLevel(loadMetrics.getLayerLevel() + 1)
        loadMetrics.setLayerEcpm(layerEcpm)

        newLogBuilder().info("$ctx,[layer: $layerEcpm]; start load")

        val layerTask = WaterfallLoadTask(stgConfig, mixStrategy.strategyName, mixStrategy.strategyType)
        layerTask.run()

        // The active flag is published after the task has submitted its workers.
        resultFlow.trySucceed(BidFlag.createActive(layerEcpm));

        return layerTask.resultFlow()
    }



    /**
     * Shared by one layer's run() and its callback, which may be called from several workers at
     * once; this is why the counters are atomic.
     */
    private class LayerState {
        // 总需要加载任务数量
        var layerCount = 0

        // 层级加载成功数量
        val successCount = AtomicInteger()

        // 层级加载失败数量
        val failCount = AtomicInteger()

        // 最终加载结果
        val resultFlow = ResultFlow<Any>()

        // 工作池运行
        var pendingWork: WorkPool? = null
    }

    /**
     * Turns a worker's stop into callback.onFail and a loaded ad into callback.onSuccess carrying
     * its AdSource.
     */
    private inner class LayerItemLoadWork(
        workId: Int,
        ctx: AdContext,
        creator: AdSource,
        private val callback: ad.load.worker.LoadCallback?,
    ) : SimpleLoadWorker(workId, ctx, "STG:waterfall:layer", creator) {

        override fun onStart() {
            super.onStart()
        }

        override fun onStopped() {
            super.onStopped()
            callback?.onFail();
        }

        override suspend fun onLoadSuccess(ad: Ad) {
            super.onLoadSuccess(ad)
            callback?.onSuccess(creator);
        }

        override fun isRunEnabled(): Boolean {
            // When the limiter's first value is true, the worker logs the reason and does not run.
            val pair = GateLimiter.checkSidLimit(strategyKey, infoBundle.strategyName, infoBundle.isBidding)
            return if (pair.first) {
                this@WaterfallStrategy.newLogBuilder().info(
                    "${stageName};[aid:${adId}]; [${strategyKey}], interrupt run, ${pair.second}"
                );
                false;
            } else {
                super.isRunEnabled()
            }
        }
    }


    private class LoadMetrics(private val ctx: AdContext, private val owner: WaterfallStrategy) {
        /* ---------- 自身度量 metric ---------- */
        /** 开始时间戳（毫秒） */
        private var startTime = 0L

        /** 结束时间戳（毫秒） */
        private var endTime = 0L

        /** 加载耗时 */
        fun getDuration() = abs(endTime - startTime);

        /** 记录加载结束时间  */
        fun markEnd() {
            endTime = System.currentTimeMillis()
        }

        /** 加载次数，由外部递增 */
        private var loadCount = 0

        /** 加载层级 */
        private var layerLevel: Int = 0

        private var layerEcpm: Int = 0

        /* ---------- 埋点上报 ---------- */
        fun report() {
            // Nothing is reported when no layer succeeded, for example when the list was empty or
            // every layer failed.
            if (loadCount <= 0) return

            val params: MutableMap<String, String> = mutableMapOf(
                "load_duration" to getDuration().toString(),
                "layer_lv" to layerLevel.toString(),
                "layer_ecpm" to layerEcpm.toString(),
            );

            ctx.trackInfo().fillParams(params)
            params["strategy_name"] = owner.getMixStrategy().strategyName
            params["strategyType"] = owner.getMixStrategy().strategyType

            AdEventReporter.trackEvent("ad_mediation_loaded", "ad", params)
        }

        /* ---------- 生命周期辅助 ---------- */
        fun reset() {
            loadCount = 0
        }

        fun getLoadCount(): Int {
            return loadCount
        }

        fun setLoadCount(value: Int) {
            loadCount = value
        }

        fun setLayerEcpm(ecpmLevel: Int) {
            layerEcpm = ecpmLevel
        }

        fun getLayerLevel(): Int {
            return layerLevel
        }

        fun setLayerLevel(layer: Int) {
            layerLevel = layer
        }

        /** 记录加载开始时间  */
        fun markStart() {
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * 瀑布流单层加载的协调逻辑
     * 负责：并发启动层内各广告源、汇总加载结果
     */
    private inner class WaterfallLoadTask(
        private val layer: LayerPool,
        private val strategyName: String,
        private val strategyType: String
    ) : Runnable {
        private val state = LayerState()

        /**
         * With layerCount 3, a success followed by two failures publishes the success once;
         * failCount reaches only 2, so no failure is published, and when the total reaches 3 the
         * pool is stopped. Three failures publish "all fail".
         */
        private val callback = object : LoadCallback {
            override fun onSuccess(adInfo: Any) {
                val ok: Int = state.successCount.incrementAndGet()
                if (ok == 1) {
                    state.resultFlow.trySucceed(adInfo)
                }
                checkAllDone()
            }

            override fun onFail() {
                if (state.failCount.incrementAndGet() == state.layerCount) {
                    state.resultFlow.tryFail(IllegalStateException("all fail"))
                }
                checkAllDone()
            }

            private fun checkAllDone() {
                if (state.successCount.get() + state.failCount.get() == state.layerCount) finishIfDone()
            }
        }

        /**
         * Guards run() so a task submits its workers at most once.
         */
        private val runFlag = AtomicFlag()
        private val maxConcurrency = 8

        /**
         * buildName is first called after layerCount is set, so the cached name shows the real
         * count.
         */
        private var cachedName = ""

        private fun buildName(): String {
            if (cachedName.isEmpty()) {
                cachedName = "${ctx}, [layer: ${layer.getEcpm()}, c:${state.layerCount}]"
            }
            return cachedName
        }

        fun finishIfDone() {
            // The pool is stopped also after the stage has stopped, e.g. when an earlier success in
            // this layer ended the waterfall.
            state.pendingWork?.run {
                stop()
                state.pendingWork = null
            }
        }

        fun resultFlow(): Flow<Result<Any>> {
            return state.resultFlow.firstStateCompletedFlow()
        }

        override fun run() {
            // A repeated call returns without creating another pool.
            if (!runFlag.trySet()) {
                return
            }

            // 初始化广告源加载参数
            val items = LinkedList<LayerItemLoadWork>()

            layer.getSources().forEach { source ->
                // 生成广告源加载配置
                val stageLoadUnit: AdSource? = StageFactory.createLoadCreator(
                    ctx.asAdStrategy(), adConfig, source, strategyType, strategyName
                )

                // Sources for which the factory returns null are skipped, so layerCount counts
                // only the workers that were created.
                if (stageLoadUnit == null) return@forEach

                // 插入任务
                items.add(LayerItemLoadWork(IdGenerator.nextAid(), ctx, stageLoadUnit, callback))
            }

            state.layerCount = items.size
            // With no usable source, the layer fails at once and no pool is created.
            if (state.layerCount == 0) {
                this@WaterfallStrategy.logger.warn("", "available source is empty")
                state.resultFlow.tryFail(IllegalStateException("all invalid"))
                return
            }

            // Concurrency is limited to maxConcurrency, so 12 sources run 8 at a time and 3
            // sources run 3 at a time.
            val works = WorkPool(buildName(), state.layerCount.coerceAtMost(maxConcurrency))
            works.start()

            // Stored before submitting, so a callback that finishes early can still find and stop
            // the pool.
            state.pendingWork = works

            items.forEach { work ->
                submitWork(work, works)
            }
        }
    }

    private val waterfallLogger: Logger = LogConfig.withScope("STG:waterfall")

    /**
     * loadMetrics reads the owner's mix strategy only in report(), after construction.
     */
    private val loadMetrics = LoadMetrics(ctx, this@WaterfallStrategy)

    private val layerIndexFlow: ResultFlow<Int> = ResultFlow()

    private val resultFlow: ResultFlow<BidFlag> = ResultFlow()

    fun getAdConfig(): StrategyConfig {
        return adConfig;
    }

    /**
     * Observers see each BidFlag change: active when a layer starts, loaded on a success, and
     * default when nothing loaded.
     */
    fun getResultFlow(): Flow<Result<BidFlag>> {
        return this.resultFlow.cancelableStateChangedFlow()
    }

    fun getMixStrategy(): EcpmRangeStrategy {
        return mixStrategy;
    }

}
