/*
 * Each Database opens its MMKV by name on the first read or write, so MMKV must be initialized by
 * then. Two objects with the same name share the same data.
 */
package storage

import com.tencent.mmkv.MMKV

/** A named key-value store over MMKV. */
open class Database(val name: String) {
    private val kv: MMKV by lazy { MMKV.mmkvWithID(name) }

    fun getInt(key: String, defaultValue: Int): Int = kv.decodeInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        kv.encode(key, value)
    }

    fun getLong(key: String, defaultValue: Long): Long = kv.decodeLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        kv.encode(key, value)
    }

    /**
     * MMKV's result is nullable, so null also falls back to the default, and the returned String
     * is never null.
     */
    fun getString(key: String, defaultValue: String): String = kv.decodeString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) {
        kv.encode(key, value)
    }
}
