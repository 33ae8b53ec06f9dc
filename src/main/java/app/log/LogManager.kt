/*
 * Keeps one shared log entry point that drops messages while disabled and otherwise forwards them
 * to the sink from get(), which compute supplies as a LogcatWriter. Each tag gets the prefix, so a
 * Logger whose tag is "ads" writes under "Gates::ads". getLogger hands out per-model loggers whose
 * tag is the model name, and setEnabled notifies an optional listener.
 */
package app.log

import androidx.collection.LruCache
import callback.Callback
import com.mc.gates.manager.LazyValue

class LogManager: LazyValue<LogSink>(), LogSink {

    companion object {
        /**
         * Kotlin's default lazy mode synchronizes the first access, so every caller of getInstance
         * shares one manager.
         */
        private val lazyInstance = lazy { LogManager() }

        fun getInstance(): LogManager {
            return lazyInstance.value
        }
    }

    private var enabled = false

    private var enabledListener: Callback<Boolean>? = null

    private var prefix = "Gates"

    /**
     * Holds at most 32 model loggers; past that the least recently used is evicted and a fresh one
     * is built on its next lookup.
     */
    private val loggersByModel = LruCache<String, Logger>(32)

    override fun write(level: Int, tag: String, msg: String, e: Throwable?) {
        // While disabled, messages stop here and never reach the sink.
        if(enabled) {
            this.get().write(level, this.withPrefix(tag), msg, e)
        }
    }

    override fun compute(): LogSink {
        return LogcatWriter()
    }

    fun getPrefix(): String {
        return prefix
    }

    private fun withPrefix(tag: String): String {
        return this.prefix + "::" + tag
    }

    fun isEnabled(): Boolean {
        return this.enabled
    }

    fun setEnabledListener(cb: Callback<Boolean>){
        this.enabledListener = cb
    }

    /**
     * 根据模型名称获取对应的 Logger 对象。
     *
     * @param model 模型名称，用作获取或创建 Logger 的键值。
     * @return 返回与指定模型名称关联的 Logger 对象。
     */
    fun getLogger(model: String): Logger {
        val loggers = this.loggersByModel
        // 尝试直接获取指定模型的 Logger
        val logger = loggers[model]
        // 如果获取到了 Logger，则直接返回
        if (logger != null) {
            return logger
        } else {
            // 如果没有获取到 Logger，则同步创建新的 Logger 并存储在 loggers 中
            synchronized(loggers) {
                val newLogger = ModelLogger(model)
                loggers.put(model, newLogger)
                return newLogger
            }
        }
    }

    private class ModelLogger(private val model: String) : Logger() {
        override fun getTag(): String {
            return model
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // The listener runs after the flag is set, with the new value, even when the value is
        // unchanged.
        this.enabledListener?.accept(enabled)
    }
}
