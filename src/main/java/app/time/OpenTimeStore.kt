/*
 * Serializes an OpenTime to DatabaseManager as the string serverTime|localTime|startTime and
 * parses it back. The strict flag is not stored, so every record loaded here is non-strict. Any
 * malformed or absent value yields null, with the reason logged.
 */
package app.time

import app.log.LogConfig

import storage.DatabaseManager

/**
 * 时间计算辅助
 */
object OpenTimeStore {
    fun getOpenTime(key: String): OpenTime? {
        LogConfig.debug("TimeHelper", "getOpenTime: key:$key")
        var msg: String? = null
        val text: String = DatabaseManager.instance.getString(key = key, defaultValue = "")
        LogConfig.debug("TimeHelper", "getOpenTime: text:$text")

        var timeData: OpenTime? = null
        // The do/while(false) block lets each failed check break out with its message set, leaving
        // timeData null.
        do {
            if ((text.length == 0)) {
                msg = "getOpenTime error: text is null"
                break
            }

            val dataArray = text.split(delimiters = *arrayOf<String>("|"))
            // Example: 0|1000|500 loads serverTime 0, localTime 1000 and startTime 500. 1|2 has
            // two parts and returns null, as does any part that is not a Long.
            if ((dataArray.size != 3)) {
                msg = "getOpenTime error: split size[" + dataArray.size + "] != 3"
                break
            }

            val serverTime = dataArray[0].toLongOrNull()
            val localTime = dataArray[1].toLongOrNull()
            val startTime = dataArray[2].toLongOrNull()

            if (serverTime == null || localTime == null || startTime == null) {
                msg = "getOpenTime error: split data error"
                break
            }

            timeData = OpenTime(
            ).apply {
                this.serverTime = serverTime
                this.localTime = localTime
                this.startTime = startTime
            }
            LogConfig.debug("TimeHelper", "getOpenTime: openTime:$timeData")
        } while (false)

        if (msg != null) LogConfig.debug("TimeHelper", msg)
        return timeData
    }

    /**
     * Overwrites any earlier value under the key and always returns true.
     */
    fun saveOpenTime(key: String, t: OpenTime): Boolean {
        LogConfig.debug("TimeHelper", "saveOpenTime: key:$key t:$t")
        val text = "${t.serverTime}|${t.localTime}|${t.startTime}"
        DatabaseManager.instance.putString(key = key, value = text)
        return true
    }
}
