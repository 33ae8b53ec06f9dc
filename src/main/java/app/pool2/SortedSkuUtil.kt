package app.pool2

import adsku.Sku2

object SortedSkuUtil {

    @JvmStatic
    fun <T> binarySearch(
        list: List<T>,
        key: T,
        comparator: Comparator<T>
    ): Int {
        var low = 0
        var high = list.size - 1
        while (low <= high) {
            // ushr keeps the midpoint correct even if low + high overflows Int.
            val mid = (low + high) ushr 1
            val midVal = list[mid]
            val cmp = comparator.compare(midVal, key)
            if (cmp == 0) return mid
            if (cmp < 0) {
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        // Not found gives -(insertion point) - 1, always negative. For [1, 3, 5] and key 4, low
        // ends at 2, so this returns -3.
        return -low - 1  // 插入位置取负
    }

    private fun mergeSorted(a: List<Sku2>?, b: List<Sku2>?, cmp: Comparator<Sku2>): List<Sku2>? {
        // Returns the other list itself, not a copy; null when both are null.
        if (a.isNullOrEmpty()) return b
        if (b.isNullOrEmpty()) return a

        val merged = ArrayList<Sku2>(a.size + b.size)
        var i = 0
        var j = 0
        for (k in 0 until (a.size + b.size)) {
            when {
                i >= a.size -> {
                    if (j < b.size) merged += b.subList(j, b.size)
                    break
                }

                j >= b.size -> {
                    if (i < a.size) merged += a.subList(i, a.size)
                    break
                }

                else -> {
                    // On a tie the element from a goes first, so equal items keep their list
                    // order.
                    if (cmp.compare(a[i], b[j]) <= 0) {
                        merged += a[i++]
                    } else {
                        merged += b[j++]
                    }
                }
            }
        }
        return merged
    }

    fun markDropReasons(willDrop: List<Sku2>, sku: Sku2?) {
        willDrop.forEach { old ->
            val dropReason = if (old == sku) {
                "toolow"
            } else if (old.isTimeout) {
                "timeout"
            } else {
                "repl"
            }
            old.dropReason = dropReason
        }
    }

    fun insertSorted(
        list: MutableList<Sku2>,
        sku: Sku2,
        comparator: Comparator<Sku2>
    ): Int {
        // A hit inserts at the found index; with duplicates, where it lands among equal items is
        // not fixed.
        val index = binarySearch(list, sku, comparator).let { if (it >= 0) it else -it - 1 }
        if (index >= list.size) list.add(sku) else list.add(index, sku)
        return index
    }

    @Suppress("UNCHECKED_CAST")
    fun mergeAll(comparator: Comparator<Sku2>, vararg lists: List<Sku2>): List<Sku2> {
        // The cast is unchecked: items that are not Sku2 fail only when read. A single list is
        // returned as-is, and no lists give an empty one.
        return lists.fold<List<Sku2>, List<Sku2>?>(null) { acc, next ->
            if (acc == null) next as List<Sku2> else mergeSorted(acc, next as List<Sku2>, comparator)
        } ?: emptyList()
    }

    /**
     * Keeps the first limit items and returns the rest; size 5 with limit 3 returns the last 2.
     */
    fun removeTail(list: MutableList<Sku2>, limit: Int): List<Sku2> {
        if (limit <= 0) return emptyList()
        return if (list.size > limit) {
            val tailView = list.subList(limit, list.size)
            // Copied before clear, because clearing the subList view also empties it.
            val removedCopy = tailView.toList()
            tailView.clear()
            removedCopy
        } else emptyList()
    }
}
