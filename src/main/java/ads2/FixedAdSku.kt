/*
 * Implements Sku2 with no state changes: it is never overdue, its mark methods do nothing, its
 * tier is always WHITE, and it also carries a rank.
 */
package ads2

import adsku.Sku2
import adsku.Sku2.AdSkuTier
import runtime.AdContext
import ads.api.Ad

/**
 * 不做状态变更
 */
class FixedAdSku (
    private val adMaterial: Ad,
    private val reqContext: AdContext,
    private val id: String,
    private val rank: Int,

) : Sku2 {

    fun getRank(): Int = rank
    override fun getSkuId(): String {
        return id
    }

    override fun isOverdue(): Boolean {
        return false
    }

    /**
     * No listener chain or global state record is told about consumption here.
     */
    override fun markConsumed() {
    }

    override fun markReady() {
    }

    override fun markDropped(reason: String) {
    }

    override fun getRequestContext(): AdContext {
        return reqContext
    }

    override fun getTier(): AdSkuTier {
        return AdSkuTier.WHITE
    }

    override fun getAdMaterial(): Ad {
        return adMaterial
    }

}
