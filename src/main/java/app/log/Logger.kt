/*
 * Formats a message as "tag; msg" and sends it to the LogManager singleton, using getTag() as the
 * logcat tag. The base tag is "api", and subclasses such as the model loggers override it.
 * withScope asks LogManager for a logger named after the combined tag. TaggedLogger binds one
 * inner tag and sends every call back through its owning logger.
 */
package app.log

import android.util.Log
import androidx.collection.LruCache

open class Logger {

    private val loggers = LruCache<String, TaggedLogger>(16)

    private val lineSeparator = System.getProperty("line.separator")


    protected open fun getTag(): String {
        return "api"
    }

    open fun debug(tag: String, msg: String, e: Throwable? = null) {
        // An empty tag leaves msg unchanged; tag "net" and msg "ok" give "net; ok". The other
        // levels build the text the same way.
        val tagged = if(tag.isEmpty()) msg else "$tag; $msg"
        LogManager.getInstance().write(Log.DEBUG, this.getTag(), tagged, e)
    }

    open fun error(tag: String, msg: String, e: Throwable? = null) {
        val tagged = if(tag.isEmpty())  msg else "$tag; $msg"
        LogManager.getInstance().write(Log.ERROR, this.getTag(), tagged, e)
    }

    open fun info(tag: String, msg: String, e: Throwable? = null) {
        val tagged = if(tag.isEmpty()) msg else "$tag; $msg"
        LogManager.getInstance().write(Log.INFO, this.getTag(), tagged, e)
    }

    open fun warn(tag: String, msg: String, e: Throwable? = null) {
        val tagged = if(tag.isEmpty()) msg else "$tag; $msg"
        LogManager.getInstance().write(Log.WARN, this.getTag(), tagged, e)
    }

    /**
     * An empty scope returns this logger. Otherwise, tag "api" with scope "load" gets LogManager's
     * cached logger for model "api:load", and that logger's tag is the combined string.
     */
    fun withScope(scope: String) = if(scope.isEmpty()) this else
        LogManager.getInstance().getLogger("${this.getTag()}:$scope")


    /**
     * Up to 16 TaggedLoggers are cached per logger. The default empty tag yields one whose
     * messages carry no "tag; " prefix.
     */
    fun getTaggedLogger(tag: String = ""): TaggedLogger {
        val logger = this.loggers[tag]
        if(logger != null) {
            return logger
        }
        synchronized(loggers) {
            val logger = TaggedLogger(tag, this)
            this.loggers.put(tag, logger)
            return logger
        }
    }

    /**
     * Holds only the inner tag. The owning logger adds the level and the "tag; " prefix.
     */
    class TaggedLogger(private val tag: String, private val logger: Logger) {

        fun debug(msg: String, e: Throwable? = null) {
            logger.debug(tag, msg, e)
        }

        fun error(msg: String, e: Throwable? = null) {
            logger.error(tag, msg, e)
        }

        fun info(msg: String, e: Throwable? = null) {
            logger.info(tag, msg, e)
        }

        fun warn(msg: String, e: Throwable? = null) {
            logger.warn(tag, msg, e)
        }
    }
}
