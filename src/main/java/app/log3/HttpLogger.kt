package app.log3

import app.log.LogConfig
import re.a_2.b_2

/**
 * Sends every HTTP log line to the "http" debug scope.
 */
class HttpLogger : b_2 {

    override fun a(log: String) {
        LogConfig.withScope("http").debug("", log)
    }
}
