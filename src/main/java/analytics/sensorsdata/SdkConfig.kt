/*
 * Holds the shared Sensors Data settings in one lazily created instance: logger, ingest URL, event
 * switches and the distinct-id supplier that Sensors.bindIdentify collects.
 */
package analytics.sensorsdata

import app.log.LogConfig
import app.log.Logger
import util.Supplier
import gates.event.EventManager
import kotlinx.coroutines.flow.Flow

internal class SdkConfig {

    companion object {
        private val instanceLazy = lazy { SdkConfig() }

        val instance get() = instanceLazy.value

        /**
         * Delegates to the instance, so reading it builds the singleton on first use.
         */
        val logger: Logger get() = instance.logger
    }

    val logger: Logger = LogConfig.withScope("ev:sdata")

    var serverUrl = "https://ingest.example/sa?project=production&token=YOUR_SENSORS_TOKEN"

    /**
     * 是否允许上报遥测数据，默认: true
     *
     */
    var isEventsEnabled = true

    /**
     * Re-read from EventManager on every access rather than cached, so debug mode changes apply to
     * the next event.
     */
    val isRemoteEnabled get() = EventManager.instance.debugMode

    /**
     * When false, SensorsEventSink.isIgnored drops every event whose scope is "ad".
     */
    var isFlushOnAdEnabled = true

    var isTestMode = false

    val localIdProvider: Supplier<Flow<String>> = DistinctIdSupplier()
}
