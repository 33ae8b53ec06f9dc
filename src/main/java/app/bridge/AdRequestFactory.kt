/*
 * Builds an AdInfo from the session's config, tagged with the caller's aid and space id, and
 * carries the config and the session environment along with it.
 */
package app.bridge

import runtime.AdContext
import ad.load.SessionContext
import ads.AdInfo

object AdRequestFactory {
    fun createRequest(ctx: AdContext, aid: String, spaceId: String, description: SessionContext): AdInfo {
        val ritConfig = description.getConfig()
        val adInfo = AdInfo(ctx, ritConfig.getId(), ritConfig.getId(), ritConfig.getType()).apply {
            this.aid = aid
            label = ritConfig.getPlatform()
            isBidding = ritConfig.isBidding()
            // ecpm is the rank, which is the price times 100, so a price of 1.25 gives 125.
            ecpm = ritConfig.getRank().toLong()
            adPos = spaceId
            source = ritConfig
            strategy = description.getEnvironment()
        }
        return adInfo
    }
}
