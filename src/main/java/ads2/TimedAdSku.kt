/*
 * Implements Sku2 as a time-limited ad: its age is measured from construction on the
 * elapsed-realtime clock, and it becomes overdue once that age exceeds overdueMillis, which
 * defaults to TimeConfig's cache time. Each mark method sets its state and then notifies the
 * internal SkuListenerChain, which reaches any listener set through replaceCallback and the global
 * state record.
 */
package ads2

import android.os.SystemClock
import android.util.Log
import adsku.Sku2
import adsku.Sku2.AdSkuState
import adsku.Sku2.AdSkuTier
import runtime.AdContext
import ads.api.Ad
import config.TimeConfig

class TimedAdSku (
    private val adMaterial: Ad,
    private val reqContext: AdContext,
    private val id: String
) : Sku2 {
    /**
     * elapsedRealtime ignores wall-clock changes, so changing the device time does not shift
     * expiry.
     */
    private val createdAt = SystemClock.elapsedRealtime()
    private var state = AdSkuState.READY
    private var tier = AdSkuTier.WHITE
    private var overdueMillis = TimeConfig.getDefaultCacheTime()

    private val chain = SkuListenerChain()

    fun getExpiresAt(): Long = createdAt + overdueMillis

    fun setTier(newTier: AdSkuTier) { tier = newTier }

    fun setOverdueMillis(millis: Long) { overdueMillis = millis }

    override fun getSkuId(): String = id

    override fun isOverdue(): Boolean {
        val elapsed = SystemClock.elapsedRealtime() - createdAt
        Log.i("AdSku","isOverDue: internal overdue:"+overdueMillis)
        // Strictly greater: with overdueMillis 5000, exactly 5000 ms elapsed is not yet overdue.
        return elapsed > overdueMillis
    }

    override fun markConsumed() {
        state = AdSkuState.CONSUMED
        chain.onConsumed(this)
    }

    override fun markReady() {
        state = AdSkuState.READY
        chain.onReady(this)
    }

    override fun markDropped(reason: String) {
        state = AdSkuState.DROPPED
        chain.onDropped(this, reason)
    }

    override fun getRequestContext(): AdContext = reqContext

    override fun getTier(): AdSkuTier = tier

    override fun getAdMaterial(): Ad = adMaterial

    /**
     * 设置链中的 next（返回被替换的旧 listener）
     */
    fun replaceCallback(cb: SkuListener): SkuListener? {
        return chain.replaceNext(cb)
    }

}
