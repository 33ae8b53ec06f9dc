/*
 * Runs onTimeout after a given delay unless cancelled first. start cancels any pending job, then
 * launches a coroutine in the app scope that waits, sets the timed-out flag and calls onTimeout.
 * create wraps a SuspendTask as an instance.
 */
package app.ads.manager

import app.flows.SuspendTask
import com.mc.gates.ad_turbo.core.AppScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 超时处理类。
 */
abstract class Timeout {
    private val scope: CoroutineScope by lazy { AppScope.INSTANCE.getScope() }

    private var job: Job? = null

    /**
     * 协程形式的超时处理方法，在Job中被调用。
     */
    abstract suspend fun onTimeout()

    /**
     * 是否已超时
     */
    private var _timedOut: Boolean = false
    fun isTimedOut() = _timedOut


    /**
     * 取消异步检查
     */
    fun cancel() {
        // Reads job outside the lock; the check below keeps a job set by a concurrent start from
        // being cleared.
        val cancelJob = job ?: return
        synchronized(this) {
            cancelJob.cancel()
            // 这里需要判断一下，互斥性导致cancelJob不一定是最后的job。
            if (job == cancelJob) job = null
        }
    }

    /**
     * 开始检查
     * @param durationMills 经过durationMills后判定超时。单位毫秒。
     */
    fun start(durationMills: Long) {
        // A zero or negative duration returns before cancel, so an earlier pending timeout keeps
        // running.
        if (durationMills <= 0) return
        cancel()
        synchronized(this) {
            job = scope.launch {
                delay(durationMills)
                // Skips the flag and the callback if the job was cancelled just as the delay
                // finished.
                if (!isActive) {
                    return@launch
                }
                _timedOut = true
                onTimeout()
            }
        }
    }

    companion object {
        fun create(
            onTimeout: SuspendTask,
        ): Timeout {
            return TimeoutWithCallback(onTimeout)
        }
    }

    private class TimeoutWithCallback(private val onTimeoutCallback: SuspendTask) : Timeout() {
        override suspend fun onTimeout() {
            onTimeoutCallback.run()
        }
    }
}
