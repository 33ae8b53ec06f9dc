/*
 * Forwards app events to the Sensors Data SDK, dropping some by name and, when configured, by the
 * "ad" scope. Events that pass are tracked with their params as JSON properties. In debug mode
 * they are tagged as test data and logged, and "ad" scope events are flushed at once.
 */
package analytics.sensorsdata

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import gates.event.EventTracker
import org.json.JSONObject

internal class SensorsEventSink : EventTracker {
    /**
     * Events with this name are never sent, whatever their scope.
     */
    private val ignoredEvents = hashSetOf("ad_load")

    override fun send(
        event: String,
        eventScope: String,
        eventType: String,
        params: Map<String, Any>
    ) {
        if (isIgnored(
                event,
                eventScope,
                eventType
            )
        ) return

        // An event with no params goes out bare, so the test-scope tag below is not added to it
        // even in debug mode.
        if (params.isEmpty()) {
            SensorsDataAPI.sharedInstance().track(event)
        } else {
            val props: JSONObject = JSONObject()
            // Values are copied into the JSON object as they are, and later duplicate keys
            // overwrite earlier ones.
            for ((key, value) in params) {
                props.put(key, value)
            }
            if (SdkConfig.instance.isRemoteEnabled) {
                // Added after the caller's params, so it replaces any "gates__scope" key they
                // supplied.
                props.put("gates__scope", "test")
            }
            SensorsDataAPI.sharedInstance().track(event, props)
        }
        if (SdkConfig.instance.isRemoteEnabled) {
            SdkConfig.logger.debug("send", "${event}, ${eventScope}, ${params.size}")
        }
        // This flush runs only when isFlushOnAdEnabled is true, because otherwise isIgnored has
        // already dropped every "ad" event.
        if (eventScope == "ad") {
            SensorsDataAPI.sharedInstance()
                .flush()
        }
    }

    fun isIgnored(
        event: String,
        eventScope: String,
        eventType: String
    ): Boolean {
        return when {
            // The name check runs first, so "ad_load" is dropped even when the flush flag is on.
            ignoredEvents.contains(event) -> true
            // With the flag false, every "ad" scope event is dropped here.
            !SdkConfig.instance.isFlushOnAdEnabled && eventScope == "ad" -> {
                return true
            }
            else -> false
        }
    }
}
