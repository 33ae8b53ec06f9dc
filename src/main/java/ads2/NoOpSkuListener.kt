package ads2

import adsku.Sku2

/**
 * no-op 基类：只空实现 onReady 与 onConsumed ，
 * 其它方法由子类实现
 */
abstract class NoOpSkuListener : SkuListener {
    /**
     * onDropped is not implemented here and is left to subclasses.
     */
    override fun onReady(sku: Sku2) {}
    override fun onConsumed(sku: Sku2) {}
}
