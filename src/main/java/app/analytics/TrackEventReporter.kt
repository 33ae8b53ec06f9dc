/*
 * Sends tracking events to TrackManager unless the track switch in AdConfig is off.
 */
package app.analytics

import com.brilavan.track.TrackManager
import gates.event.Track
import gates.event.EventRouter

internal class TrackEventReporter : Track {
    override fun track(event: String, eventParams: Map<String, Any>?) {
        with(AdConfig.instance) {
            if (!track) return

            // Null parameters are passed through as null. Otherwise a new HashMap sized to the
            // input is filled by EventRouter's toCompat.
            TrackManager.getInstance().event(event, eventParams?.let {
                with(EventRouter) { it.toCompat(HashMap(it.size)) } as HashMap<String, String>
            })
        }
    }
}
