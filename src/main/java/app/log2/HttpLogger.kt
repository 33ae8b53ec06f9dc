package app.log2

import app.log.LogConfig
import app.log.Logger
import logging.LogSinks.LogSink

internal class HttpLogger : LogSink {
    override fun log(message: String) {
        // Every message is logged under the "http" scope with an empty tag.
        Logger.log(LogConfig.withScope("http"), "", message)
    }
}
