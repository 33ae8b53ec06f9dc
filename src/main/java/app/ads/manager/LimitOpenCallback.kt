/*
 * Turns OpenCallback events into AdState values and passes each to handleCallback on the main
 * thread, at most once per state per instance. Every event passes forceReverse true, and
 * notifyCallback skips any state whose count is already above zero.
 */
package app.ads.manager

import ads.api.OpenCallback
import app.log.LogConfig
import ads.AdState
import android.os.Handler
import android.os.Looper
import app.log.Logger

/**
 * 限制OpenCallback的重复回调，回调统一切换到主线程执行。
 */
internal abstract class LimitOpenCallback : OpenCallback {

    // 每个状态已回调的次数
    private val callCounts = IntArray(AdState.values().size)

    private fun incrementCount(adState: AdState) {
        synchronized(callCounts) { ++callCounts[adState.ordinal] }
    }

    private fun getCount(adState: AdState) = callCounts[adState.ordinal]

    override fun onShow() = postCallback(AdState.SHOWING)

    override fun onShowFail(code: Int, errMsg: String) =
        postCallback(AdState.SHOW_FAIL, true, code, errMsg)

    override fun onShown() = postCallback(AdState.SHOWN)

    override fun onClose() = postCallback(AdState.CLOSED)

    abstract fun handleCallback(adState: AdState, code: Int, errMsg: String)
    /**
     * Bound to the main looper, so every notifyCallback, with its count read and increment, runs
     * on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // forceReverse为true时，已回调过的状态不再回调
    private fun postCallback(
        adState: AdState,
        forceReverse: Boolean = true,
        code: Int = 0,
        errMsg: String = ""
    ) {
        val r = Runnable { notifyCallback(adState, forceReverse, code, errMsg) }
        // On the main thread the handler runs before onShow and the other event methods return;
        // from other threads it is posted and runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            mainHandler.post(r)
        }
    }

    private fun notifyCallback(
        adState: AdState,
        forceReverse: Boolean,
        code: Int,
        errMsg: String
    ) {
        val count = getCount(adState)
        LogConfig.debug("LimitOpenCallback", "adState:${adState} count:${count}")
        if (count > 0) {
            if (forceReverse) return
        }
        // The count rises only after handleCallback returns, so a handler that throws leaves that
        // state deliverable again.
        handleCallback(adState, code, errMsg)
        incrementCount(adState)
    }

    fun setReady(ready: Boolean) {
        // 暂无处理
    }

    companion object
}
