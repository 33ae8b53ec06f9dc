package app.sku

import app.model.Sku

/**
 * Empty SKU list.
 */
object EmptySkuList : ObservableSkuList()
{
    /**
     * Never active, so added listeners are stored but notifyListeners never calls them.
     */
    override fun isActive() = false
    override fun getSize() = 0
    override fun getSkuList(): List<Sku> = emptyList()
    override fun addSku(sku: Sku) {}
    override fun onListenerAdded(listener: ConsumeCallback) {}
    override fun removeSku(sku: Sku) = false
    override fun getFirstSku(): Sku? = null
}
