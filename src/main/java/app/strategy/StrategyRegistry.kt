/*
 * Keeps per-group counters and timestamps for strategy groups. getGroup maps a strategy name to
 * its group through the loaded config and caches one StrategyGroup per group name. Each group
 * reads and writes its values in one shared database opened lazily, under keys prefixed with the
 * group name, so the values live in the store rather than in the object. isExpired combines the
 * loop count and the last update time to decide when a group's data is stale.
 */
package app.strategy

import app.log.LogConfig
import storage.Database
import storage.DatabaseManager
import app.time.ElapsedClock
import com.mc.gates.ad_turbo.core.AdLoader
import java.util.HashMap
import java.util.concurrent.TimeUnit

// 存储自定义策略组的状态
internal object StrategyRegistry {
    private val workflowStore : Database by lazy {
        DatabaseManager.instance.open("gates:stg:wf")
    }

    // 记录各个自定义策略组的最近使用记录, key = adsetgroup.name
    private val groups = HashMap<String, StrategyGroup>(16)

    /**
     * Returns null, with a warning, when no config is loaded or the strategy belongs to no group;
     * later calls for the same group return the same cached object.
     */
    fun getGroup(strategyName: String) : StrategyGroup? {
        val adc = AdLoader.config
        if (adc == null) {
            LogConfig.withScope("ctl:gStg").warn("", "no cfg found")
            return null
        }

        val slot = adc.getGroupOfStrategy(strategyName)
        if (slot == null) {
            LogConfig.withScope("ctl:gStg").warn("", "no group found")
            return null
        }

        var group = groups[slot.name]
        if (group == null) {
            group = StrategyGroup.create(slot.name)
            groups[slot.name] = group
        }
        return group
    }

    class StrategyGroup private constructor(val name: String) {
        private val logger = LogConfig.withScope("ctl:gStg:$name")
        // 各项数据的存储 key
        private val keys = arrayOf(
            "$name:uv:high", "$name:uv:low", "$name:uv:upd", "$name:uv:loopc", "$name:uv:uplc"
        )

        /**
         * An unset high count reads as the default given here; the other counters and the update
         * time read 0 when unset.
         */
        fun getHighCount() : Int {
            return workflowStore.getInt(keys[0], 536870911)
        }

        fun setHighCount(value: Int) {
            workflowStore.putInt(keys[0], value)
        }

        fun setLowCount(value: Int) {
            workflowStore.putInt(keys[1], value)
        }

        fun getUpLoopCount(): Int {
            return workflowStore.getInt(keys[4], 0)
        }

        fun setUpLoopCount(count: Int) {
            workflowStore.putInt(keys[4], count)
        }

        fun getUpdatedTime(): Long {
            return workflowStore.getLong(keys[2], 0)
        }

        fun setUpdatedTime(time: Long) {
            workflowStore.putLong(keys[2], time)
        }

        fun getLoopCount(): Int {
            return workflowStore.getInt(keys[3], 0)
        }

        fun setLoopCount(count: Int) {
            workflowStore.putInt(keys[3], count)
        }

        /**
         * Expired after 20 or more loops, or when more than 10 minutes have passed since the time
         * stored by markUpdatedNow; e.g. 11 minutes elapsed gives true.
         */
        fun isExpired() : Boolean {
            if (getLoopCount() >= 20) {
                logger.warn("determine", "max loop count reached")
                return true
            }
            val expiredTime = TimeUnit.MINUTES.toMillis(10)
            val elapsed = ElapsedClock.elapsedMillis(getUpdatedTime())
            if (elapsed > expiredTime) {
                logger.warn("determine", "time expired")
                return true
            }
            return false
        }

        fun markUpdatedNow() {
            setUpdatedTime(System.currentTimeMillis())
        }

        companion object {
            fun create(name: String) : StrategyGroup { return StrategyGroup(name) }
        }
    }
}
