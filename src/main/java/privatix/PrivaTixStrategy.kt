package privatix

import ads.StrategyConfig
import ads.StrategyHolder
import callbacks.callbacksOf
import com.mc.gates.ad_turbo.core.asAdStrategy
import runtime.AdContext
import app.flows.AtomicFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import loader.MixLoader
import loader.SourceProvider
import app.log.LogConfig
import ads3.PlaceholderAd
import app.waterfall2.BiddingStrategy
import app.waterfall2.WaterfallStrategy
import app.waterfall.WaterfallSemaphoreRegistry

class PrivaTixStrategy(
    ctx: AdContext,
    name: String,
    adc: StrategyConfig,
    mixStrategy: StrategyHolder
) : BiddingStrategy(ctx, name, adc, mixStrategy) {

    private val log = LogConfig.withScope("STG:mix:fgn")

    override val logger get() = log

    private val scope = MainScope()

    private val sources = ArrayList<Flow<Result<Int>>>()

    private fun addSource(source: Any) {
        when (source) {
            is SourceProvider -> {
                sources.add(source.sourceFlow)
            }
            else -> {}
        }
    }

    // Set once the foreground loading semaphore is held
    private val stateFlag = AtomicFlag()
    protected override fun onStopped() {
        super.onStopped()
        scope.cancel()
        // tryUnset makes the release happen at most once, and only if the semaphore was acquired,
        // even if stop runs repeatedly.
        if (stateFlag.tryUnset()) {
            WaterfallSemaphoreRegistry.instance.getSemaphore(stageName).release()
        }
    }

    override fun onBidResult(loader: MixLoader?) {
        super.onBidResult(loader)
        if (loader != null) {
            addSource(loader)
        }

    }

    override fun startWaterfall(waterfallStrategy: WaterfallStrategy) {
        super.startWaterfall(waterfallStrategy)
        addSource(waterfallStrategy)
    }

    override fun onStart() {
        // The base start is deferred into this runnable so it only runs once the stage semaphore
        // is held and the checks below pass.
        val runnable = Runnable {
            super.onStart()

            // With no sources, nothing here calls stop().
            if (sources.isNotEmpty()) {
                scope.launch {
                    var waterfallResult = 0
                    log.debug("", "$context, waiting for all finished")
                    // Sources are collected one after another, so each flow must complete before
                    // the next starts; the last successful value wins, and zero means every source
                    // failed.
                    sources.forEach { source ->
                        source.collect { result ->
                            if (result.isSuccess) {
                                waterfallResult = result.getOrNull() ?: 0
                            }
                        }
                    }
                    if (waterfallResult != 0) {
                        log.debug("", "$context, finished ($waterfallResult)")
                    } else {
                        log.warn("", "$context, all source fail")
                        callbacksOf(this@PrivaTixStrategy).callbacks.forEach { call ->
                            call.onLoadFail(50005, "all source fail")
                        }
                    }
                    stop()
                }
            }

        }

        val semaphore = WaterfallSemaphoreRegistry.instance.getSemaphore(stageName)
        scope.launch {
            // Fails the load if the semaphore is not acquired within 12 seconds
            val job = async(scope.coroutineContext + Dispatchers.IO) {
                delay(12000);
                log.debug("", "$context, semaphore timeout")
                callbacksOf(this@PrivaTixStrategy).callbacks.forEach { call ->
                    call.onLoadFail(-1, "waiting_timeout")
                }
                stop()
            }

            semaphore.acquire()
            job.cancel()

            // Marks the semaphore as held so onStopped releases it.
            stateFlag.trySet()

            //check the inventory limit
            if (!WaterfallSemaphoreRegistry.instance.isUnderLimit(stageName)) {
                log.info("", "$context, ignore loading for inventory limit")
                callbacksOf(this@PrivaTixStrategy).callbacks.forEach { call ->
                    call.onAdLoaded(
                        PlaceholderAd(
                            context.unitId,
                            mixStrategy.type,
                            context.asAdStrategy().config
                        )
                    )
                }
                stop()
                return@launch
            }

            // Catches a scope cancelled while waiting, or a start gate that is not set.
            if (!isActive || !startGate.isSet()) {
                log.warn("", "$context, ignore run for an illegal state($state)")
                callbacksOf(this@PrivaTixStrategy).callbacks.forEach { call ->
                    call.onLoadFail(-1, "waiting_timeout2")
                }
                stop()
            }else {
                runnable.run()
            }
        }

    }

    override fun getBidTimeout(): Int {
        return 1
    }
}
