/*
 * Single-method listener that is called with the sku list it listens on.
 */
package app.sku

/** Listens on a sku list; returning true unregisters the listener. */
interface ConsumeCallback {
    fun onReady(source: ObservableSkuList): Boolean
}
