/*
 * start writes one info line, "foreground", under the "app" scope.
 */
package logsink

import app.log.LogConfig

/** Marks each return of the app to the foreground in the log. */
object LogForeground {
    fun start() {
        LogConfig.withScope("app").info("", "foreground")
    }
}
