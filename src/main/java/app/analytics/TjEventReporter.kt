/*
 * Forwards analytics events to TJManager. An event is dropped when reporting is disabled or its
 * name is on the skip list. Ad-scoped names are rewritten to include the strategy type, and the
 * parameters are converted into a string map before sending.
 */
package app.analytics

import android.content.Context
import app.device.AppContext
import app.log.LogConfig
import com.brilavan.tj.TJManager
import gates.event.EventTracker

internal class TjEventReporter : EventTracker {
    /**
     * Events named here are never sent, even while reporting is enabled.
     */
    private val skipEvents = hashSetOf("ad_load")

    val context: Context
        get() = AppContext.context

    override fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>) {
        with(AdConfig.instance) {
            if (!enabled) return

            if (isSkipped(event)) return

            val strategyType = map["strategyType"]
            val eventCooked = when {
                // With compat on, scope "ad" and prefix "ad_", the event "ad_show" with
                // strategyType 3 becomes "ad_3_show". A missing strategyType gives "ad_null_show".
                compat && eventScope == "ad" && event.startsWith(adPrefix) -> {
                    val purpose = event.substring(adPrefix.length)
                    "$adPrefix${strategyType}_$purpose"
                }
                else -> event
            }

            if (isDebug) {
                LogConfig.withScope("ev:mid").debug("send", "$eventCooked, $eventScope, ${map.size}, [compat:$compat]")
            }

            val stringMap = map.toCompat(HashMap(map.size)) as HashMap<String, String>
            TJManager.getInstance().event(context, eventCooked, stringMap)
        }
    }

    /**
     * 跳过
     */
    fun isSkipped(event: String) = event in skipEvents
}
