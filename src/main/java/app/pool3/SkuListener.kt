package app.pool3

import app.sku.ConsumeCallback
import app.sku.ObservableSkuList

/** A named sku list that tells its listeners when it changes. */
abstract class SkuListener(val name: String) : ObservableSkuList() {
    protected fun notifyChanged() = notifyListeners()

    // a listener added while skus wait here is offered them at once
    override fun onListenerAdded(l: ConsumeCallback) {
        if (isActive() && l.onReady(this)) removeListener(l)
    }
}
