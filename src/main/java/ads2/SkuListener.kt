/*
 * Receives a sku's lifecycle moves: ready, consumed, and dropped with a reason.
 */
package ads2

import adsku.Sku2

interface SkuListener {
    fun onReady(sku: Sku2)

    fun onConsumed(sku: Sku2)

    fun onDropped(sku: Sku2, reason: String)
}
