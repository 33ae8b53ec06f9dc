/*
 * Holds who an ad request is for: the position name, config id, strategy name and timeout, plus an
 * AdExt with the source and platform types found at run time. The context and lifecycle owner are
 * held only weakly. Once the context is collected, the context getter falls back to
 * AppContext.context, and the owner getter returns null once the owner is gone. fillBundle writes
 * these values as event parameters. reset clears what a show wrote into ext, and copy builds a
 * separate meta with its own AdExt.
 */
package ads

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.device.AppContext
import app.rit.AdSpaceState
import app.rit.SpaceConfig
import java.lang.ref.WeakReference

/**
 * 代表广告的元数据（身份和上下文），与 [AdResult]（运行时状态）分开。
 */
class AdMeta(context: Context, val adPos: String, owner: LifecycleOwner? = null) : BundleSerializable {

    /**
     * Weak so this meta does not keep the passed context from being collected; the getter below
     * then supplies AppContext.context.
     */
    private val contextRef = WeakReference(context)
    private var ownerRef: WeakReference<LifecycleOwner>? =
        owner?.let { WeakReference(it) }

    var sid: String = ""
    var timeout: Long = 8000L
    private var retries: Int = 0

    var isEnabled: Boolean = false
        private set

    val ext = AdExt()
    var strategyName: String = ""

    val context: Context
        get() = contextRef.get() ?: AppContext.context

    val owner: LifecycleOwner?
        get() = ownerRef?.get()

    val isAnonymous: Boolean
        get() = adPos.isEmpty()

    /** retries 为 0 且 timeout 超过 10 秒时返回 timeout，否则返回 retries */
    val loadTimeout: Long
        get() = if (retries == 0 && timeout > 10000L) timeout
        else retries.toLong()

    override fun putParam(key: String, v: String) {}

    override fun fillBundle(bundle: MutableMap<String, Any>): Boolean {
        // Falls back to strategyType while adSourceType is empty: with adSourceType "" and
        // strategyType "video", both adsource_type and open_type become "video".
        val adsourceType = ext.adSourceType.takeIf { it.length > 0 } ?: ext.strategyType
        bundle.put("adsource_type", adsourceType)
        bundle.put("strategy_name", strategyName)
        bundle.put("strategyType", ext.strategyType)
        bundle.put("ad_type", ext.strategyType)
        bundle.put("open_type", adsourceType)
        bundle.put("ad_pos", adPos)
        bundle.put("gates__sid", sid)
        return false
    }

    override fun toString(): String = buildString {
        // Only anonymous metas append strategyName, since they have no adPos; e.g. sid "1", adPos
        // "home", strategyType "video" prints [s:1, adp:home, ext:[st:video]].
        if (!isAnonymous) {
            append("[s:").append(sid)
                .append(", adp:").append(adPos)
                .append(", ext:").append(ext)
        } else {
            append("[s:").append(sid)
                .append(", adp:").append(adPos)
                .append(", ext:").append(ext)
                .append(", stg:").append(strategyName)
        }
        append(']')
    }

    /** Clears what the last shown ad wrote into this meta, before it shows again. */
    fun reset() {
        // strategyType, key and space keep their values.
        ext.adSourceType = ""
        ext.platformType = "unknown"
    }

    /** The ad space type of the request (0 while unknown). */
    fun mode(): Int = (ext.space?.space as? SpaceConfig)?.spaceIdType ?: 0

    fun displayMode(): Int = mode()

    /** 分离拥有者 — 返回拥有者并从 AdMeta 中移除弱引用 */
    fun detachOwner(): LifecycleOwner? {
        // Read before clearing so the caller still gets a live owner; afterwards owner is always
        // null for this meta.
        val value = owner
        ownerRef?.clear()
        ownerRef = null
        return value
    }

    /** 创建副本 — 所有字段均从此 AdMeta 复制 */
    fun copy(): AdMeta {
        // The copy gets its own weak reference and a new AdExt. Only the listed ext fields
        // carry over.
        return AdMeta(context, adPos, owner).apply {
            // The copy reads context through the getter, so copying after the original context was
            // collected gives it AppContext.context; ext.space is not copied.
            sid = this@AdMeta.sid
            ext.strategyType = this@AdMeta.ext.strategyType
            ext.adSourceType = this@AdMeta.ext.adSourceType
            ext.platformType = this@AdMeta.ext.platformType
            ext.key = this@AdMeta.ext.key
            timeout = this@AdMeta.timeout
            retries = this@AdMeta.retries
            isEnabled = this@AdMeta.isEnabled
            strategyName = this@AdMeta.strategyName
        }
    }

    class AdExt {
        var strategyType: String = ""
        var adSourceType: String = ""
        var platformType: String = "unknown"
        var key: String = ""
        var space: AdSpaceState? = null
            private set

        /**
         * The only way space gets set; until then mode() returns 0.
         */
        fun onEvent(space: AdSpaceState) { this.space = space }

        override fun toString(): String {
            var str = "st:$strategyType"
            if (adSourceType.isNotEmpty()) {
                str += ", rt:$adSourceType"
            }
            // platformType is left out while it is empty or still the "unknown" default that reset
            // restores.
            if (platformType.isNotEmpty() && platformType != "unknown") {
                str += ", pt:$platformType"
            }
            return "[$str]"
        }
    }

    companion object Factory {
        /** 按 adPos 名称创建 AdMeta */
        fun create(name: String): AdMeta = AdMeta(AppContext.context, name)

        /** 按策略名称创建匿名 AdMeta */
        fun createWithStrategy(strategyName: String): AdMeta {
            // The empty adPos makes this meta anonymous, which makes toString show the strategy
            // name.
            val meta = AdMeta(AppContext.context, "")
            meta.strategyName = strategyName
            return meta
        }
    }
}
