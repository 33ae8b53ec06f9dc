package com.mc.gates.ad_turbo.core

import java.util.concurrent.atomic.AtomicInteger
import storage.DatabaseManager

/**
 * Generator of the standard ID resources,
 * includes ad id (aid), session id (sid)
 */
object IdGenerator {

    private val store = DatabaseManager.instance

    /**
     * Next ad id (aid), starting from the persisted value, at least 100000.
     */
    private val aidCounter by lazy { AtomicInteger(loadAid().coerceAtLeast(100000)) }

    /**
     * Next session id (sid), starting from the persisted value, at least 500000.
     */
    private val sidCounter by lazy { AtomicInteger(loadSid().coerceAtLeast(500000)) }

    /**
     * 获取持久化的 AID。
     *
     * @return 返回aid.
     */
    private fun loadAid(): Int {
        // Defaults to 0 when nothing is stored, which the counter raises to 100000, so the first
        // aid is 100001.
        return store.getInt("gates_id:aid", 0)
    }

    /**
     * 获取持久化的 SID。
     *
     * @return 返回sid.
     */
    private fun loadSid(): Int {
        return store.getInt("gates_id:sid", 0)
    }

    /**
     * 保存 AID。
     *
     * @param aid 广告id。
     */
    private fun saveAid(aid: Int) {
        // A value that wrapped past Int.MAX_VALUE to negative is stored as 0, so the next load
        // restarts from 100000.
        store.putInt("gates_id:aid", aid.coerceAtLeast(0))
    }

    /**
     * 保存 SID。
     *
     * @param sid 会话id。
     */
    private fun saveSid(sid: Int) {
        store.putInt("gates_id:sid", sid.coerceAtLeast(0))
    }

    /**
     * 返回广告唯一的 id。
     */
    fun nextAid(): Int {
        // Each id is persisted as soon as it is issued, so a new process continues after it.
        // Example: stored 100010 gives 100011 next.
        val id = aidCounter.incrementAndGet()
        saveAid(id)
        return id
    }

    /**
     * 返回广告会话的唯一 id。
     */
    fun nextSid(): Int {
        // Same scheme as nextAid: stored 500010 gives 500011 next, and the floor is 500000.
        val id = sidCounter.incrementAndGet()
        saveSid(id)
        return id
    }

}
