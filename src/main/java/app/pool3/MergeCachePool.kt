/*
 * A read-only view over several child sku lists. It answers size, head and ordered-list queries by
 * asking each child under one lock, and it refuses direct adds. For every downstream
 * ConsumeCallback it creates a ReadyOnlyNotifyListener attached to each child known at that
 * moment. The first ready signal that delegate acts on detaches it from all children and notifies
 * this pool's own listeners from a background coroutine. logState tears down the current delegates
 * and builds fresh ones for the present listeners, which also attaches them to any children added
 * since.
 */
package app.pool3

import ads.ExtrasCacheEntry
import adsku.Sku2
import app.flows.AtomicFlag
import app.pool2.CacheManager
import app.pool2.SortedSkuUtil
import app.sku.ConsumeCallback
import app.sku.ObservableSkuList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import androidx.collection.ArraySet

class MergeCachePool(name: String) : ObservableSkuList(), ExtrasCacheEntry {

    private val poolName: String = name
    private val logger = CacheManager.logger().withScope("pool").getTaggedLogger("merge:$name")
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val pools: ArrayList<ObservableSkuList> = arrayListOf()
    private val poolSet = ArraySet<ObservableSkuList>()
    private val registeredConsumeDelegateSet = ArraySet<ReadyOnlyNotifyListener>()
    private val comparator: SkuComparator = SkuComparator()
    private val lock: Any = comparator

    private fun refresh() {
        notifyListeners()
    }


    /**
     * The delegate is attached to every current child under the lock before it is registered, so
     * detach later walks the same set of children.
     */
    private fun addConsumeDelegate(downStream: ConsumeCallback) {
        val delegate = ReadyOnlyNotifyListener(downStream)
        synchronized(lock) {
            pools.forEach {
                delegate.attachPool(it)
            }
            registeredConsumeDelegateSet.add(delegate)
        }
    }

    /**
     * Returns false for a child already in poolSet and true otherwise. A child added later is not
     * attached to existing delegates until logState rebuilds them.
     */
    fun addPool(pool: ObservableSkuList): Boolean {
        if (pool in poolSet) {
            return false
        }
        synchronized(lock) {
            if (poolSet.add(pool)) {
                pools.add(pool)
            }
            return true

        }
    }


    /**
     * Works in two phases: first each registered delegate is detached under the lock, then one new
     * delegate is created per listener. toArray copies the set first because detach removes
     * entries from it.
     */
    fun logState() {
        synchronized(lock) {
            val filterIsInstance = registeredConsumeDelegateSet.toArray()
            if (filterIsInstance.isNotEmpty()) {
                filterIsInstance.forEach {
                    if (it is ReadyOnlyNotifyListener) {
                        it.detach()
                    }
                }
            }

            logger.debug("")
        }
        // Lock order here is listeners, then lock inside addConsumeDelegate.
        synchronized(listeners) {
            listeners.forEach {
                addConsumeDelegate(it)
            }
        }
    }

    override fun isActive(): Boolean {
        return !isEmpty()
    }

    override fun addSku(sku: Sku2) {
        throw java.lang.IllegalStateException("not support add")
    }

    override fun onListenerAdded(recently: ConsumeCallback) {
        addConsumeDelegate(recently)
    }

    /**
     * Writes two entries keyed by the pool name. For example, with name a and merged ecpms 30 and
     * 20 in that order, a_cache is "2" and a_ecpm is "30,20".
     */
    override fun writeStats(bundle: MutableMap<String, Any>): Boolean {
        val skuList = getSkuList()
        val ecpms = skuList.map { it.adMaterial.ecpm }.joinToString(",") { "$it" }
        bundle["${poolName}_cache"] = "${skuList.size}"
        bundle["${poolName}_ecpm"] = ecpms
        return true
    }

    override fun toString(): String {
        return "merge:$poolName"
    }

    /**
     * Picks the child head that sorts first by the comparator. Only a strictly smaller result
     * replaces best, so on a tie the earlier child in pools wins.
     */
    override fun getFirstSku(): Sku2? {
        synchronized(lock) {
            if (!isEmpty()) {
                var best: Sku2? = null
                for (pool in pools) {
                    val first = pool.getFirstSku()
                    if (first != null) {
                        if (best == null) {
                            best = first
                        } else {
                            if (comparator.compare(first, best) < 0) {
                                best = first
                            }
                        }
                    }
                }
                return best
            }
            return null
        }
    }

    /**
     * Stops at the first child that reports a removal.
     */
    override fun removeSku(sku: Sku2): Boolean {
        synchronized(lock) {
            return pools.any {
                it.removeSku(sku)
            }
        }
    }

    override fun getSize(): Int {
        return synchronized(lock) { pools.sumOf { it.getSize() }
        }
    }

    override fun getSkuList(): List<Sku2> {
        synchronized(lock) { return SortedSkuUtil.mergeAll(comparator, *Array(pools.size) { pools[it].getSkuList() }) }
    }

    /**
     * Takes one head per non-empty child, sorted by the comparator, so the list has at most as
     * many entries as there are children.
     */
    override fun getSkus(): List<Sku2> {
        synchronized(lock) {
            if (!isEmpty()) {
                val list = ArrayList<Sku2>(pools.size)
                pools.forEach {
                    it.getFirstSku()?.let { first ->
                        SortedSkuUtil.insertSorted(list, first, comparator)
                    }
                }
                return list
            }
            return emptyList()
        }
    }


    /**
     * One delegate per downstream callback; it listens on the children for readiness and relays it
     * to this pool's listeners.
     */
    private inner class ReadyOnlyNotifyListener(downStream: ConsumeCallback) : ConsumeCallback {

        /**
         * Removes this delegate from every child it was attached to and from the registered set.
         */
        fun detach() {
            synchronized(lock) {
                attachedPools.forEach {
                    it.removeListener(this)
                }
                registeredConsumeDelegateSet.remove(this)
            }
        }

        private val flag = AtomicFlag()
        private val attachedPools = ArrayList<ObservableSkuList>()

        /**
         * Only a call where flag.trySet() returns true schedules any work. detach and refresh then
         * run later in a coroutine on the Default dispatcher, not inside the child's callback.
         * Every call returns true.
         */
        override fun onReady(source: ObservableSkuList): Boolean {
            if (flag.trySet()) {
                logger.debug("on ready for consume [back: $source]")
                scope.launch {
                    detach()
                    refresh()
                }
                return true
            }
            return true
        }

        /**
         * Called under the outer lock from addConsumeDelegate. The child is recorded so that
         * detach can remove this listener from it.
         */
        fun attachPool(pool: ObservableSkuList) {
            pool.addListener(this)
            attachedPools.add(pool)
        }
    }
}
