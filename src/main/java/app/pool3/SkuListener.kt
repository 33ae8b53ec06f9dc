/*
 * Abstract named list over ObservableSkuList. Subclasses signal changes through notifyChanged, and
 * a new listener is told at once only when isActive() holds.
 */
package app.pool3

import app.sku.ConsumeCallback
import app.sku.ObservableSkuList

/** A named sku list that tells its listeners when it changes. */
abstract class SkuListener(val name: String) : ObservableSkuList() {
    protected fun notifyChanged() = notifyListeners()

    // A listener added to a list that already holds skus hears of them at once.
    override fun onListenerAdded(l: ConsumeCallback) {
        if (isActive()) notifyChanged()
    }
}
