/*
 * Abstract lookup from a strategy string to a pool of caller-chosen type T.
 */
package app.sku

/** Gives the pool of a strategy. */
abstract class PoolProvider<T> {
    abstract fun getPool(strategy: String): T
}
