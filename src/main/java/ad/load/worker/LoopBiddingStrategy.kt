/*
 * Runs bidding loads in a loop. After a successful load, each worker schedules its own source to
 * be submitted again once a cool-down delay has passed. Before each run, isRunEnabled checks the
 * sid limit, the time limit, silent hours and a frozen delay, and records why the run was refused
 * in stopReason. A refusal for silent time is retried a minute later through markIdle. A scheduled
 * load first waits while the strategy's inventory pool is active, then submits to the strategy's
 * work pool. Ads below the stage's ecpm range minimum are reported dropped and stop the worker.
 */
package ad.load.worker

import runtime.AdContext
import ads.api.Ad
import ads2.FixedAdSku
import app.flows.AtomicFlag
import app.log.LogConfig
import app.log.Logger
import app.pool2.CacheManager
import app.sku.ObservableSkuList
import app.sku.SkuPool
import app.strategy.GateLimiter
import app.strategy.StrategyStats
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.ad_turbo.core.IdGenerator
import com.mc.gates.ad_turbo.core.delayOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * 自动循环加载, 控制加载间隔, 直到存货达标
 */
class LoopBiddingStrategy(
    ctx: AdContext, name: String,
    loadCreators: ArrayList<AdSource>
) : PooledStage(ctx, name, loadCreators
) {

    private val T = LogConfig.withScope("STG:bid")

    override val logger: Logger
        get() = T


    /**
     * A worker that, instead of simply ending, re-submits its own source to the strategy's work
     * pool after a delay.
     */
    inner class AutoLoopWorker(
        id: Int,
        ctx: AdContext,
        creator: AdSource
    ) : SimpleLoadWorker(id, ctx, "STG:bid", creator) {
        /**
         * Set by the first delayNextLoad call that passes the sid check. Later calls on the same
         * worker find it set and return without posting, since no shown code clears it.
         */
        private val postRequested = AtomicFlag()
        private fun checkBlocked(): Pair<Boolean, String> {
            return GateLimiter.checkSidLimit(
                strategyKey, this.infoBundle.strategyName,
                this.infoBundle.isBidding
            )
        }

        /**
         * The setter discards every value, so the getter alone decides the timeout: the larger of
         * the base timeout and the stage delay plus one second. For example, a 5000 ms base with a
         * 10000 ms stage delay gives 11000 ms.
         */
        override var loadTimeout: Long
            set(timeout) {
            // 不设置超时, 允许无限超时, 缺省情况将应用 加载延迟作为超时
        }

        get() {
            return maxOf(super.loadTimeout, stageName.delayOf().millis + 1000L)
        }

        /**
         * When stopReason is 3 (silent hour or frozen delay), the worker is not marked idle and
         * another attempt is scheduled in 60000 ms instead. Any other reason takes the normal idle
         * path.
         */
        override fun markIdle() {
            if (stopReason != 3) {
                // 静默时间不做覆盖
                super.markIdle()
            } else {
                delayNextLoad(60 * 1000L)
            }
        }

        /**
         * The checks run in order. The base drop rule wins first. Next, an ad whose
         * evaluateEcpmMark result has first set to true is kept whatever its ecpm. Only then is
         * the stage's range minimum applied.
         */
        override fun dropIfLowEcpm(ad: Ad): Boolean {
            if (super.dropIfLowEcpm(ad)) {
                return true
            }
            if(evaluateEcpmMark(ad).first) {
                return false
            }
            val range = StrategyStats.getRange(this@LoopBiddingStrategy.stageName)
            // 低于下限, 抛弃
            if (ad.ecpm < range.min) {
                this@LoopBiddingStrategy.logger.warn(
                    "", "$stageName;[aid:$adId]; drop, ecpm is low [${ad.ecpm}] then limit [${range.min}]"
                )
                // A below-range ad is reported dropped, tagged "toolow" with code 50203, before
                // the worker stops.
                stockCallbackRef.onDropped(
                    FixedAdSku(
                        ad, ctx, adId.toString(), 50203
                    ), "toolow"
                )
                onStopped()
                return true
            }
            return false
        }

        /**
         * Only a success schedules the next loop. The cool-down is the strategy's delay plus 1000
         * ms, so a 30000 ms delay waits 31000 ms before the next post.
         */
        override suspend fun onLoadSuccess(ad: Ad) {
            super.onLoadSuccess(ad)
            // 只有成功时才继续下一次加载
            val cold = StrategyStats.getDelayMillis(this.infoBundle.strategyName) + 1000L
            delayNextLoad(cold)
        }

        /**
         * The gates are checked in this order, and the first one that fails sets stopReason: 1 for
         * the sid limit, 2 for the time limit, 3 for an active silent hour.
         */
        override fun isRunEnabled(): Boolean {
            val blocked = checkBlocked()
            if (blocked.first) {
                this@LoopBiddingStrategy.logger.info(
                    "",
                    "$stageName;[aid:$adId]; [$strategyKey], interrupt run, ${blocked.second}"
                )
                stopReason = 1
                return false
            }
            val limiter = GateLimiter
            val timeCheck = limiter.check(ctx)
            if (!timeCheck.isPassed) {
                this@LoopBiddingStrategy.logger.info(
                    "",
                    "$stageName;[aid:$adId]; [$strategyKey], interrupt run, time limited"
                )
                stopReason = 2
                return false
            }
            if (limiter.isInActiveHour(this.infoBundle.strategyName)) {
                this@LoopBiddingStrategy.logger.info(
                    "",
                    "$stageName;[aid:$adId]; [$strategyKey], interrupt run, in silent time"
                )
                stopReason = 3
                return false
            }
            // 冷启或已冻结为不活跃
            val delayed = StrategyStats.getDelayMillis(this.infoBundle.strategyName)
            // A delay of Int.MAX_VALUE marks the strategy as frozen. It is treated like silent
            // time, so markIdle will retry after a minute.
            if (delayed == Int.MAX_VALUE.toLong()) {
                this@LoopBiddingStrategy.logger.info(
                    "",
                    "$stageName;[aid:$adId]; [$strategyKey], interrupt run, in silent time [frozen]"
                )
                stopReason = 3
                return false
            }
            return true
        }

        override fun preStock(ad: Ad) {
            super.preStock(ad)
        }

        /**
         * When the sid limit blocks, nothing is posted and this worker's loop ends here. Otherwise
         * postRequested lets through at most one post per worker.
         */
        override fun delayNextLoad(delay: Long) {
            val blocked = checkBlocked()
            if (blocked.first) {
                this@LoopBiddingStrategy.logger.debug(
                    "",
                    "$stageName;[aid:$adId]; [$delay] ${blocked.second}"
                )
                return
            }
            if (!postRequested.trySet()) {
                // 前面已发送了请求, 但还未执行
                this@LoopBiddingStrategy.logger.debug(
                    "",
                    "$stageName;[aid:$adId]; already requested a post new"
                )
                return
            }
            postNewWorkWithDelay(delay)
        }

        /**
         * Stays 0 until isRunEnabled refuses a run. markIdle reads it to choose between idling and
         * a delayed retry.
         */
        private var stopReason = 0

        /**
         * Launched on GatesRuntime.scope, so the wait does not block the caller. The steps run in
         * order: sleep for the delay, wait out a full inventory, then submit.
         */
        private fun postNewWorkWithDelay(delay: Long) {
            GatesRuntime.scope.launch {

                this@LoopBiddingStrategy.logger.info(
                    "", "$stageName;[aid:$adId]; request for a new load [after ${delay}]"
                )
                delay(delay)
                // 检测是否存货足够, 存货已满时挂起
                when (val sk = CacheManager.poolProvider.getPool(this@AutoLoopWorker.infoBundle.strategyName)) {
                    is ObservableSkuList -> {
                        if (sk.isActive()) {
                            this@LoopBiddingStrategy.logger.error(
                                "", "$stageName; the inventory [${this@AutoLoopWorker.infoBundle.strategyName}] is full, suspend, waiting for consume",
                            )
                            (sk as SkuPool).getAvailable().filterNot { it }
                                // 直接等消费下来才执行
                                // 只取一个即可
                                .take(1).collect { }
                        }
                    }
                }

                this@LoopBiddingStrategy.logger.info("", "$stageName;[aid:$adId]; perform load")
                // The work pool is read only after the wait. If it is null at that moment, the
                // load is skipped with a warning and the loop ends.
                val workPool = this@LoopBiddingStrategy.pool
                if (workPool != null) {
                    this@LoopBiddingStrategy.submitCreator(creator, workPool)
                } else {
                    this@LoopBiddingStrategy.logger.warn(
                        "", "$stageName;[aid:$adId]; ignore, load with a null workPool"
                    )
                }
            }
        }
    }

    /**
     * Each source gets a worker with a fresh id from IdGenerator.nextAid.
     */
    override fun createLoadTask(creator: AdSource): SimpleLoadWorker {
        return AutoLoopWorker(
            IdGenerator.nextAid(),
            this.ctx, creator
        )
    }
}
