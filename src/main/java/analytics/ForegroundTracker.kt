/*
 * Sends an app_foreground event with no properties through TrackManager.
 */
package analytics

import gates.event.TrackManager

/** Tracks each move of the app to the foreground through the registered trackers. */
object ForegroundTracker {
    fun onForeground() {
        TrackManager.instance.track("app_foreground", null)
    }
}
