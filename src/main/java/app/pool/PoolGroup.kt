/*
 * Keeps one pool per type under a group name, creating each pool on first request. The first type
 * passed to selectPool becomes the group's selected type for good. getSelectedPool returns that
 * type's pool, or null before any selection. All map access runs under the poolsByType lock.
 */
package app.pool

import androidx.collection.ArrayMap
import app.pool3.ColourPool
import app.sku.ObservableSkuList

class PoolGroup(private val name: String) {
    private val poolsByType = ArrayMap<String, ObservableSkuList>()
    private var selectedType = ""

    /**
     * 根据类型获取或创建一个池。
     * 此方法确保每个类型只有一个池，并且在请求时按需创建。
     *
     * @param type 池类型，用于区分不同的池。
     * @return 返回与指定类型相关的池。
     */
    private fun getOrCreatePool(type: String): ObservableSkuList {
        // Callers hold the poolsByType lock, because ArrayMap is not thread-safe.
        return poolsByType[type] ?: run {
            val randomize = Pair(1, 1)
            // The pool is named "<name>-<type>", such as "home-video", and receives Int.MAX_VALUE
            // and both values 1.
            val pool = ColourPool(
                "$name-$type",
                Int.MAX_VALUE,
                randomize.first,
                randomize.second
            )
            poolsByType[type] = pool
            pool
        }
    }

    /**
     * 获取当前选中的池。
     *
     * 该方法同步地检查并返回当前选中的池。如果尚未选择池（即selectedType为空字符串），则返回null。
     * 使用同步锁确保线程安全地访问poolsByType，防止多线程环境下的竞态条件。
     *
     * @return 当前选中的池，如果未选择池则返回null。
     */
    fun getSelectedPool() = if (selectedType.isEmpty()) {
        null
    } else {
        synchronized(poolsByType) {
            getOrCreatePool(selectedType)
        }
    }

    fun selectPool(typed: String) = synchronized(poolsByType) {
        // Only the first selection sticks. After selectPool("a") and then selectPool("b"), "a"
        // stays selected, though "b" is still created and returned.
        if (selectedType.isEmpty()) {
            selectedType = typed
        }
        getOrCreatePool(typed)
    }
}
