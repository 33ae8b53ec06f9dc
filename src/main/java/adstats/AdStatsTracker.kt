/*
 * Lazily built, process-wide counter of videos on screen. Each change is logged, and a finish
 * while the count is zero leaves it at zero.
 */
package adstats

import app.log.LogConfig

/** Counts the video ads on screen. */
class AdStatsTracker private constructor() {
    private var showing = 0

    fun markShown() {
        showing++
        LogConfig.debug("AdStats", "video shown [$showing]")
    }

    fun markFinished() {
        if (showing > 0) showing--
        LogConfig.debug("AdStats", "video finished [$showing]")
    }

    companion object {
        private val shared by lazy { AdStatsTracker() }

        fun getInstance() = shared
    }
}
