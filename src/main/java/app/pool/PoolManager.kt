/*
 * Maps names to PoolGroups, creating each group on demand under the pools lock.
 * getPoolByNameAndType creates the typed pool and fixes the group's selection on its first call
 * for that name. getPoolByName returns the selected pool, so it gives EmptySkuList until a typed
 * call has happened for that name.
 */
package app.pool

import app.gc.GcScheduler
import app.sku.EmptySkuList
import app.sku.ObservableSkuList
import app.sku.PoolProvider

open class PoolManager: PoolProvider<ObservableSkuList>() {
    private val pools = HashMap<String, PoolGroup>()
    private val dispatcher = GcScheduler()


    open override fun  getPool(strategy: String): ObservableSkuList {
        // Always throws, so pools here must be reached by name.
        throw Exception("No impl, call getPoolByName")
    }

    fun getDispatcher(): GcScheduler {
        return dispatcher
    }

    /**
     * 根据广告名称获取广告池
     * 该方法返回与特定广告名称相关联的广告池
     * 如果不存在与该名称关联的分组，则创建一个新的分组；分组尚未选定池时返回空池
     *
     * @param name 广告池的名称
     * @return 广告池对象
     */
    fun getPoolByName(name: String): ObservableSkuList {
        // A group created by this call has no selection yet, so the null result turns into
        // EmptySkuList.
        return synchronized(this.pools) {
            val group = this.pools.get(name) ?: run{
                val group = PoolGroup(name)
                this.pools.put(name, group)
                group
            }
            group.getSelectedPool()
        } ?: EmptySkuList
    }

    /**
     * 根据名称获取或创建指定类型的池子。
     *
     * 该方法通过加锁确保线程安全，首先检查是否存在指定名称的池子，
     * 如果不存在，则创建一个新的池子并添加到池子集合中。然后，
     * 调用池子的方法以获取或选择与指定类型相关的池子。
     *
     * @param name 池子的名称，用于标识唯一的池子。
     * @param childType 子池类型，用于选择池子中与该类型相关的池子。
     * @return 返回所选的池子。
     */
    fun getPoolByNameAndType(name: String, childType: String): ObservableSkuList {
        return synchronized(this.pools) {
            val group = this.pools.get(name) ?: run{
                val group = PoolGroup(name)
                this.pools.put(name, group)
                group
            }
            // The first type requested for a name becomes the pool that getPoolByName returns.
            // Later types are created and returned but do not change that selection.
            group.selectPool(childType)
        }
    }
}
