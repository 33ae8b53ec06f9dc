package com.mc.gates.ad_turbo.core

import ad.log.GatesConfig
import ad.log.GatesManager
import ad.log.RuntimeHost
import ad.ugroup.ImpressionReporter
import android.os.HandlerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.ads.manager.AdTipAdCallback
import app.flows.collectBy
import app.strategy.AutoLoadStrategyCtl
import app.strategy.ModuleStarter
import app.waterfall.LoopFrozenCtl
import ads.report.AdEventReporter
import admanager.ConsentManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import app.env.RtEnv

/**
 * Engine Runtime 管理。
 * 管理 engine 运行时的线程等。
 */
object GatesRuntime : RuntimeHost {

    /**
     * gates 线程。
     */
    val thread: HandlerThread by lazy {
        // Created and started on first access only; later reads return the same running thread.
        HandlerThread("gates").apply {
            start()
        }
    }

    /**
     * 返回 gates 专用协程作用域。
     */
    override val scope: CoroutineScope by lazy { MainScope() }

    override fun setEnabled(enabled: Boolean) {
        // Runs on the MainScope dispatcher.
        scope.launch {
            ConsentManager.sdkInit()
        }
    }

    /**
     * Holds at most one env, set by setRtEnv; the env getter throws until then.
     */
    private val rtEnv = AtomicReference<RtEnv>()

    /**
     * 返回运行时环境。
     * 需要先调用 setRtEnv。
     */
    val env: RtEnv get() = rtEnv.get() ?: throw IllegalStateException("should call setRtEnv first.")

    /**
     * Seeded from the clock on first use, so the sequence differs from run to run.
     */
    val random: Random by lazy { Random(System.currentTimeMillis()) }

    /**
     * 在两个数之间取一个随机值。
     * @param start 起始数字。
     * @param end 结束数字。
     */
    fun lerp(start: Float, end: Float): Float {
        // nextFloat is in [0, 1), so the result lies in [start, end). Example: start 2, end 6,
        // nextFloat 0.25 gives 3.
        return start + random.nextFloat() * (end - start)
    }

    /**
     * 在运行时启动 engine。
     */
    private fun initialize() {
        AdEventReporter.initAnalytics()
        // reserve for future.
        reserved()
        // start auto-load strategy ctl.
        AutoLoadStrategyCtl.instance.start()
        // launch various observers.
        LoopFrozenCtl.launchObservers()
        // register the ad tip callback.
        GatesConfig.instance.addConsumer(AdTipAdCallback())
        // register the impression reporter.
        GatesConfig.instance.addConsumer(ImpressionReporter())
        // register the module starter.
        GatesConfig.instance.addCallback(ModuleStarter())
        // log active libraries
        if (GatesManager.instance.initialized) {
            // Library logging happens only once GatesManager reports itself initialized.
            GatesManager.instance.printLibs()
        }
    }

    /**
     * 预留。
     */
    private fun reserved() {
    }

    /**
     * attach 后监听开启状态，开启时执行初始化。
     */
    fun onAttached() {
        scope.launch {
            val flow = GatesManager.instance.observePermission().filter { it }.take(1)
            flow.collectBy {
                // The observer gets no LiveData here, so it never removes itself; the flow ends
                // after its first true value, so initialize runs once.
                EnabledObserver(null).onChanged(it)
            }
        }
    }

    private val attached = AtomicBoolean()

    /**
     * 回到前台时调用；每个进程只 attach 一次。
     */
    fun onForeground() {
        if (attached.compareAndSet(false, true)) onAttached()
    }

    /**
     * 设置运行时环境。
     *
     * @param env 运行环境。
     * @return 返回是否设置成功。
     */
    fun setRtEnv(env: RtEnv): Boolean {
        // The first env wins; later calls return false and keep the existing env.
        if (!rtEnv.compareAndSet(null, env)) return false
        return true
    }

    /**
     * 新建一个新的广告策略。
     */
    fun newAdStrategy(): AdStrategy {
        // The sid comes from IdGenerator, persisted and increasing across runs.
        return AdStrategy(IdGenerator.nextSid())
    }

    /**
     * 收到 true 时移除自身并执行初始化。
     */
    private class EnabledObserver(private val liveData: LiveData<Boolean>?) : Observer<Boolean?> {

        override fun onChanged(value: Boolean?) {
            // Null and false are ignored; only true triggers initialization.
            if (value == true) {
                // Removed before initializing so further true values on the same LiveData do not
                // initialize again.
                liveData?.removeObserver(this)
                GatesRuntime.initialize()
            }
        }
    }
}
