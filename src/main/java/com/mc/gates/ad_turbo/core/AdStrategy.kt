package com.mc.gates.ad_turbo.core

import ad.log.AdLoader
import ads.AdMeta
import ad.log.GatesManager
import app.flows.AtomicFlag
import app.log.LogConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import runtime.AdContext

/**
 * 广告策略类，表示一次广告的投放信息。
 *
 * @property scid 主 id。
 */
open class AdStrategy(override val scid: String) : AdContext {

    /**
     * 构造器。
     *
     * @param scid 整数类型的 scid。
     */
    constructor(scid: Int) : this(scid.toString())

    /**
     * 弱持有的 reference。
     * 用于从 AdStrategy 到 AdLoader。
     */
    open var sessionRef: WeakReference<AdLoader>? = null

    /**
     * 广告的 metadata。
     */
    open var adMeta: AdMeta? = null

    /**
     * 广告的 enabled，默认情况下它不是 enabled 状态。
     */
    open var enabled = false

    /**
     * detach 回调。
     */
    open var detachCallback: Runnable? = null

    /**
     * 获取子 id。
     */
    override var subScid: String = ""

    /**
     * tag of type String.
     */
    open var tag: String = ""

    /**
     * source of type String.
     */
    open var source: String = "internal"

    var slotName = ""
    var strategyType = ""

    /** "positive" for a request from the app, "internal" for a preload. */
    open var reqScope = ""
    open var startTime = 0L
    open var isShowOnly = false
    open var spaceType = ""

    private val releaseActions = mutableListOf<() -> Unit>()

    fun post(r: Runnable?) {
        r ?: return
        // the runtime host's scope: GatesRuntime's once the runtime is set
        GatesManager.instance.scope.launch { r.run() }
    }

    fun isRealtime() = reqScope == "positive"

    /** Runs on detach(). */
    open fun addReleaseAction(a: () -> Unit) {
        synchronized(releaseActions) { releaseActions.add(a) }
    }

    private val destroyed = AtomicFlag()

    /**
     * 设置广告超时时间。
     *
     * @param timeout 超时。
     */
    open fun applyTimeout(timeout: Long) {

    }

    /**
     * Attach the session
     *
     * @param adSess The session to attach.
     */
    fun attach(adSess: AdLoader) {
        // Held weakly, so this strategy does not keep the loader alive; session() returns null
        // once it is collected.
        this.sessionRef = WeakReference(adSess)
        // Skipped when adMeta is still null.
        this.adMeta?.sid = adSess.getAdId()
    }

    /**
     * Return the session.
     *
     * @return The session, or null if it not attaches.
     */
    fun session(): AdLoader? {
        return sessionRef?.get()
    }

    /**
     * Detach the session: runs the detach callback once and clears it.
     */
    fun detach() {
        LogConfig.withScope("ctx").debug("", "$this; detach callback. [cb: ${detachCallback?.hashCode()}]")
        detachCallback?.let {
            // If run throws, the callback stays set and a later detach runs it again.
            it.run()
            // Cleared after running, so repeated detach calls run it at most once.
            detachCallback = null
        }
        val actions = synchronized(releaseActions) { releaseActions.toList().also { releaseActions.clear() } }
        actions.forEach { it() }
    }

    open var extra: String = ""

    override fun toString(): String {
        // Example: scid "42" prints "[s:42]", with subScid "7" "[s:42,sub:7]".
        return if (subScid.isEmpty()) {
            "[s:$scid]"
        } else {
            "[s:$scid,sub:$subScid]"
        }
    }

    /**
     * The empty companion lets extensions be declared on AdStrategy.Companion.
     */
    companion object

}
