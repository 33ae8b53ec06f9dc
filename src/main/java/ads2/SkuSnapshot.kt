/*
 * Pairs a sku reference with a state fixed when it is built.
 */
package ads2

import adsku.Sku2
import adsku.Sku2.AdSkuState

/**
 * 广告的快照
 */
class SkuSnapshot(private val sku: Sku2, private val state: AdSkuState) {
    fun getSku(): Sku2 = sku
    fun getState(): AdSkuState = state
}
