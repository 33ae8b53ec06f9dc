/*
 * Defines a SKU list that reports readiness to registered ConsumeCallback listeners. Subclasses
 * supply storage and activity state, call notifyListeners to deliver callbacks, and get a hook
 * each time a listener registers.
 */
package app.sku

import adsku.Sku2
import java.util.LinkedList

/** Observable sku list **/
abstract class ObservableSkuList
{
    protected val listeners = LinkedList<ConsumeCallback>()
    abstract fun isActive(): Boolean
    abstract fun getSize(): Int
    open fun isEmpty() = getSize() == 0
    abstract fun getSkuList(): List<Sku2>
    open fun getSkus() = getSkuList()
    abstract fun addSku(sku: Sku2)
    protected abstract fun onListenerAdded(listener: ConsumeCallback)
    abstract fun removeSku(sku: Sku2): Boolean
    abstract fun getFirstSku(): Sku2?

    fun addListener(listener: ConsumeCallback) {
        synchronized(listeners) { listeners.add(listener) }
        // Called after the lock is released, so the subclass hook runs without holding the
        // listeners monitor.
        onListenerAdded(listener)
    }

    fun removeListener(listener: ConsumeCallback) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    protected fun notifyListeners() {
        synchronized(listeners) {
            val iter = listeners.iterator()
            while (iter.hasNext()) {
                val l = iter.next()
                // if the procedure has died off, just don't continue
                if (!isActive()) break
                // A listener whose onReady returns true is removed, making it one-shot; false
                // keeps it for the next notification.
                if (l.onReady(this)) iter.remove()
            }
        }
    }
}
