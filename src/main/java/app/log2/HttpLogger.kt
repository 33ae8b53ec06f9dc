/*
 * Routes okhttp logging-interceptor output to the debug log under the "http" scope with an empty
 * tag.
 */
package app.log2

import app.log.LogConfig
import app.log.Logger
import okhttp3.logging.HttpLoggingInterceptor

internal class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogConfig.withScope("http").debug("", message)
    }
}
