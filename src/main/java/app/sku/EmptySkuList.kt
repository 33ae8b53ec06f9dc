/*
 * Acts as an inactive SKU list that stays empty: additions are dropped, removals report false, and
 * added listeners get no callback.
 */
package app.sku

import adsku.Sku2

/**
 * Empty SKU list.
 */
object EmptySkuList : ObservableSkuList()
{
    override fun isActive() = false
    override fun getSize() = 0
    override fun getSkuList(): List<Sku2> = emptyList()
    override fun addSku(sku: Sku2) {}
    override fun onListenerAdded(listener: ConsumeCallback) {}
    override fun removeSku(sku: Sku2) = false
    override fun getFirstSku(): Sku2? = null
}
