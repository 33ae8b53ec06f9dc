/*
 * Loads every source concurrently, once, and stops the strategy when all workers have ended. Each
 * NormalWorker reports to onWork a single time, guarded by its stopFlag, either when it stops or
 * right after its ad is loaded. LoadCounter tracks how many workers are still pending and how many
 * were marked idle. When the last worker ends, onWork reports a failure if every source went idle,
 * emits total minus finished on the flow, and stops. Stocked skus are forwarded to the callbacks
 * as they arrive.
 */
package ad.load.worker

import runtime.AdContext
import loader.MixLoader
import adsku.Sku2
import ads.api.Ad
import callback.Callback
import app.flows.AtomicFlag
import app.flows.ResultFlow
import app.log.LogConfig
import app.log.Logger
import com.mc.gates.ad_turbo.core.IdGenerator
import com.mc.gates.ad_turbo.core.delayOf
import com.mc.gates.ad_turbo.core.asAdStrategy
import app.strategy.GateLimiter
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.atomic.AtomicInteger

/**
 * 各加载源并发加载, 全部结束后停止策略
 */
open class NormalStrategy(
    ctx: AdContext, name: String,
    loadCreators: ArrayList<AdSource>
) : PooledStage(ctx, name, loadCreators
), MixLoader {

    private val T = LogConfig.withScope("STG:normal")

    /**
     * Sized from the source list at construction and shared by every worker of this strategy.
     */
    private val counter = LoadCounter(loadCreators)

    override fun loadFlow(): Flow<Result<Int>> {
        return counter.flow.cancelableStateChangedFlow()
    }
    override val logger: Logger
        get() = T

    override fun describe(): String {
        return "[STG:${this.stageName}];[stg_type:${this.ctx.asAdStrategy().strategyType}]"
    }

    /**
     * Example with 3 sources, 2 of them marked idle: the third to end brings pending to 0, and
     * since finished is 2, not 3, there is no failure callback and the flow gets 1. If all 3 were
     * idle, the callbacks get 50004 and the flow gets 0.
     */
    override fun onWork(w: SimpleLoadWorker) {
        super.onWork(w)
        if (counter.pending.decrementAndGet() == 0) {
            if (counter.finished.get() == counter.total) {
                logger.warn("", "${this.ctx}; ${describe()}; all source load fail")
                // 整条策略, 作为单一源, 全部失败
                callbacks().forEach {
                    // 回调失败
                    it.onLoadFail(50004, "all source fail")
                }
            }
            counter.flow.trySucceed(counter.total - counter.finished.get())
            stop()
        }
    }

    override fun onStarted() {
        super.onStarted()
    }

    override fun createLoadTask(creator: AdSource): SimpleLoadWorker {
        return NormalWorker(
            IdGenerator.nextAid(),
            this.ctx, creator, object : Callback<SimpleLoadWorker> {
                override fun accept(w: SimpleLoadWorker?) {
                    if (w == null) {
                        return
                    }
                    this@NormalStrategy.onWork(w)
                }
            }
        )
    }

    private inner class NormalWorker(
        id: Int,
        ctx: AdContext,
        creator: AdSource, private val onFinished: Callback<SimpleLoadWorker>
    ) : SimpleLoadWorker(id, ctx, "STG:normal", creator) {

        override var loadTimeout: Long
            set(timeout) {
            // 不设置超时, 允许无限超时, 缺省情况将应用 加载延迟作为超时
        }

        get() {
            return maxOf(super.loadTimeout, stageName.delayOf().millis + 1000L)
        }

        /**
         * Makes onFinished fire once, even though onStopped can be reached both from onLoadSuccess
         * and through the base class.
         */
        private val stopFlag = AtomicFlag()

        override fun onStopped() {
            super.onStopped()
            if (stopFlag.trySet()) onFinished.accept(this)
        }

        override suspend fun onLoadSuccess(iBaseAd: Ad) {
            super.onLoadSuccess(iBaseAd)
            // A worker whose ad is loaded and stocked has ended too.
            onStopped()
        }

        /**
         * Each idle marking counts as one failed source in the comparison with total done in
         * onWork.
         */
        override fun markIdle() {
            super.markIdle()
            counter.finished.incrementAndGet()
        }

        /**
         * The sid limit is checked before the base checks. A blocked worker logs the reason and
         * does not run.
         */
        override fun isRunEnabled(): Boolean {
            val blocked =
                GateLimiter.checkSidLimit(strategyKey, infoBundle.strategyName, infoBundle.isBidding)
            if (blocked.first) {
                this@NormalStrategy.logger.info(
                    "",
                    "$stageName;[aid:$adId]; [$strategyKey], interrupt run, ${blocked.second}"
                )
                return false
            }
            return super.isRunEnabled()
        }

        /**
         * Each stocked sku's id is passed to every registered callback.
         */
        override fun onStocked(sku: Sku2) {
            super.onStocked(sku)

            callbacks().forEach {
                it.onSkuAdded(sku.getSkuId())
            }
        }
    }

    /**
     * total is fixed at the source count. pending drops by one for each worker that ends, and
     * finished rises by one for each idle marking.
     */
    class LoadCounter(list: ArrayList<AdSource>) {
        val total = list.size
        val pending = AtomicInteger(total)
        val finished = AtomicInteger(0)
        val flow = ResultFlow<Int>()
    }
}
