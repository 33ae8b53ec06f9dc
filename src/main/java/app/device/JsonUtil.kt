/*
 * Wraps Gson serialisation so failures are printed and returned as null instead of thrown. setGson
 * installs one configured instance that both directions then use.
 */
package app.device

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonUtil {
    private var gson: Gson? = null

    fun <T> fromJson(str: String, clazz: Class<T>): T? {
        try {
            return getGson().fromJson(str, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // Falls back to a fresh default instance when none was set
    fun getGson(): Gson {
        // The fallback is never stored, so each call made before setGson builds a new Gson.
        return gson ?: GsonBuilder().create()
    }

    fun setGson(gson: Gson) {
        this.gson = gson
    }

    fun toJson(obj: Any): String? {
        try {
            return getGson().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
