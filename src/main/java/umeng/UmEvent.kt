/*
 * Passes each event to MobclickAgent with only its name and params; eventScope and eventType are
 * dropped.
 */
package umeng

import app.device.AppContext
import com.umeng.analytics.MobclickAgent
import gates.event.EventTracker

/** Sends the gates events to Umeng analytics. */
class UmEvent : EventTracker {
    override fun send(event: String, eventScope: String, eventType: String, map: Map<String, Any>) {
        MobclickAgent.onEventObject(AppContext.context, event, map)
    }
}
