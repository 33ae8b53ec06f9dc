/*
 * Keeps skus in two ordered lists, white at index 0 and green at index 1, guarded by one lock, and
 * answers queries across both. addSku takes the lock, hands the sku to addToPool to be placed, and
 * calls notifyChanged after releasing the lock. getFirstSku, getSkuList and getSkus take the same
 * lock and either read the list heads or merge the lists. Whoever inserts keeps each list in
 * comparator order, so the first element of a list is treated as its best.
 */
package app.pool3

import ad.log.GatesConfig
import adsku.Sku2
import app.log.LogConfig
import app.pool2.SortedSkuUtil

open class BasePool(name: String) : SkuListener(name) {

    private val comparator = SkuComparator()
    private val pools = arrayOf<ArrayList<Sku2>>(ArrayList(8) /* white*/, ArrayList(8) /* green */)
    private val lock: Any = pools

    override fun isActive(): Boolean {
        return !isEmpty()
    }

    override fun addSku(sku: Sku2) {
        synchronized(lock) {
            addToPool(sku)
        }
        notifyChanged()
    }


    /**
     * Returns the index of the list whose head has the highest ecpm, or -1 when both lists are
     * empty. Because the comparison is a strict >, a tie keeps the lower index: heads of ecpm 50
     * in white and 50 in green give 0.
     */
    private fun findBestPool(): Int {
        var target = -1
        var maxEcpm = Int.MIN_VALUE
        for (n in pools.indices) {
            val pool = pools[n]
            pool.firstOrNull()?.let {
                val ecpm = it.adMaterial.ecpm
                if (ecpm > maxEcpm) {
                    maxEcpm = ecpm
                    target = n
                }
            }

        }
        return target
    }

    override fun getFirstSku(): Sku2? {
        synchronized(lock) {
            // The isEmpty check keeps findBestPool from returning -1, which would index out of
            // range.
            if (!isEmpty()) {
                val i = findBestPool()
                return pools[i].first()
            }
            return null
        }
    }





    /**
     * any stops at the first list that removes the sku, so the sku is taken out of at most one
     * list.
     */
    override fun removeSku(sku: Sku2): Boolean {
        return synchronized(lock) {
            pools.any {
                it.remove(sku)
            }
        }
    }

    override fun getSkuList(): List<Sku2> {
        // A copy taken under the lock: mergeAll returns a single non-empty pool as-is.
        synchronized(lock) { return SortedSkuUtil.mergeAll(comparator, *pools).toList() }
    }

    /**
     * Returns only each list's head, at most two entries, ordered by the comparator. An empty list
     * adds nothing.
     */
    override fun getSkus(): List<Sku2> {
        synchronized(lock) {
            if (isEmpty()) {
                return emptyList()
            }
            val list = ArrayList<Sku2>(pools.size)
            for (onePool in pools) {
                onePool.firstOrNull()?.let {
                    SortedSkuUtil.insertSorted(list, it, comparator)
                }
            }
            return list
        }
    }

    protected val greenPool: ArrayList<Sku2>
        get() = pools[1]
    protected open val poolForAdd: ArrayList<Sku2>
        get() = whitePool
    protected val whitePool: ArrayList<Sku2>
        get() = pools[0]

    protected open fun addToPool(sku: Sku2) {
        throw NullPointerException()
    }


    override fun getSize(): Int {
        return pools.sumOf { it.size }
    }

    open fun logState() {
        if (GatesConfig.instance.isDebug) {
            LogConfig.withScope("inv:pool").debug("[$name]", "final pool entire size:(${getSize()})")
            pools.forEachIndexed { index, list ->
                val items = list.joinToString { "(${it.adMaterial})" }
                LogConfig.withScope("inv:pool").debug("----", "[$index] pool:(${list.size}) [$items]")
            }
        }
    }
}
