/*
 * Functional sink, so a lambda taking a level, tag, message and optional error can serve.
 */
package app.log

/** Where log lines go: logcat, the xlog file, or both. */
fun interface LogSink {
    fun write(level: Int, tag: String, msg: String, e: Throwable?)
}
