package app.sku

import app.model.Sku
import java.util.LinkedList

/** Observable sku list **/
abstract class ObservableSkuList
{
    protected val listeners = LinkedList<ConsumeCallback>()
    abstract fun isActive(): Boolean
    abstract fun getSize(): Int
    open fun isEmpty() = getSize() == 0
    abstract fun getSkuList(): List<Sku>
    open fun getSkus() = getSkuList()
    abstract fun addSku(sku: Sku)
    protected abstract fun onListenerAdded(listener: ConsumeCallback)
    abstract fun removeSku(sku: Sku): Boolean
    abstract fun getFirstSku(): Sku?

    fun addListener(listener: ConsumeCallback) {
        synchronized(listeners) { listeners.add(listener) }
        // Runs outside the lock and after registration, so the hook sees the listener already in
        // the list.
        onListenerAdded(listener)
    }

    fun removeListener(listener: ConsumeCallback) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    // Listeners whose consume returns true are removed; once isActive turns false, the rest stay
    // registered untouched.
    protected fun notifyListeners() {
        synchronized(listeners) {
            val iter = listeners.iterator()
            while (iter.hasNext()) {
                val l = iter.next()
                // if the procedure has died off, just don't continue
                if (!isActive()) break
                if (l.consume(this)) iter.remove()
            }
        }
    }
}
