/*
 * Sends each OkHttp logging-interceptor line to the debug log under scope "http".
 */
package app.log3

import app.log.LogConfig
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(log: String) {
        LogConfig.withScope("http").debug("", log)
    }
}
