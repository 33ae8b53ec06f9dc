/*
 * Forwards each sku callback to an optional, replaceable next listener and then pushes the
 * matching state to GlobalAdStateRecord, so the record is updated even when no listener is set.
 */
package ads2

import adsku.Sku2
import adsku.Sku2.AdSkuState
import ad.state.GlobalAdStateRecord

/**
 * SkuListenerChain — 支持动态替换 next listener
 */
class SkuListenerChain : SkuListener {
    private var next: SkuListener? = null

    override fun onConsumed(sku: Sku2) {
        //回调用户绑定的自己的回调
        next?.onConsumed(sku)
        //同时将状态更新给 hub
        GlobalAdStateRecord.instance.pushSkuState(sku, AdSkuState.CONSUMED)
    }

    override fun onReady(sku: Sku2) {
        next?.onReady(sku)
        GlobalAdStateRecord.instance.pushSkuState(sku, AdSkuState.READY)
    }

    override fun onDropped(sku: Sku2, reason: String) {
        next?.onDropped(sku, reason)
        GlobalAdStateRecord.instance.pushSkuState(sku, AdSkuState.DROPPED)
    }

    /**
     * 设置链中的 next（返回被替换的旧 listener）
     */
    fun replaceNext(cb: SkuListener): SkuListener? {
        val old = next
        // Passing the current listener again returns null, which looks the same to the caller as
        // replacing an empty slot.
        if(old==cb){
            return null
        }
        next = cb
        return old
    }

}
