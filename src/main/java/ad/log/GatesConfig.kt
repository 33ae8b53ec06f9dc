/*
 * Holds one lazily created set of process-wide ad settings: a fixed placement id, timeout and
 * debug flag, plus lists of outcome callbacks and result consumers that callers append to. Both
 * adding methods return the same instance, so calls can be chained.
 */
package ad.log

import ads.AdMeta
import ads.AdResult
import ads.StrategyConfig
import androidx.lifecycle.MutableLiveData
import callback.Callback
import common.Event
import common.Outcome
import common.PairCallback
import tracking.Tracker

class GatesConfig private constructor() {

    companion object {
        private val lazyInstance: GatesConfig by lazy { GatesConfig() }

        val instance: GatesConfig
            get() = lazyInstance
    }

    var isEnabled = false
        private set

    var transformer: PairCallback<String, String>? = null
        private set
    val stateLiveData = MutableLiveData<Event<StrategyConfig>>()

    val placementId = "lottery_plaque"

    private val callbacks = mutableListOf<PairCallback<AdMeta, Outcome>>()
    private val liveData = MutableLiveData<Any>()

    /**
     * Starts with an AdResultLogger already in it; addConsumer appends after it. The list is
     * public and mutable, so callers can also change it directly.
     */
    val consumers = mutableListOf<Callback<AdResult>>(AdResultLogger())
    val timeoutMs: Long = 30_000L

    private val statisticsMap = Tracker()
    val isDebug = true

    /**
     * 增加自定义回调
     */
    fun addCallback(callback: PairCallback<AdMeta, Outcome>): GatesConfig {
        // Does exactly what appendCallback does and returns the same instance.
        return appendCallback(callback)
    }

    fun appendCallback(callback: PairCallback<AdMeta, Outcome>): GatesConfig {
        callbacks.add(callback)
        return this
    }

    /**
     * 获取所有回调的副本
     */
    fun getCallbacks(): List<PairCallback<AdMeta, Outcome>> {
        // Returns a snapshot, so callbacks added later do not appear in a list that was already
        // handed out.
        return callbacks.toList()
    }

    /**
 * 增加结果消费者
 */
    fun addConsumer(consumer: Callback<AdResult>): GatesConfig {
        consumers.add(consumer)
        return this
    }
}
