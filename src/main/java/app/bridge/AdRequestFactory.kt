package app.bridge

import runtime.AdContext
import ad.load.SessionContext
import ads.AdInfo

object AdRequestFactory {
    fun createRequest(ctx: AdContext, aid: String, spaceId: String, description: SessionContext): AdInfo {
        val ritConfig = description.config
        // The rit id fills both id arguments.
        val adInfo = AdInfo(ctx, ritConfig.getId(), ritConfig.getId(), ritConfig.getType()).apply {
            setAid(aid)
            setLabel(ritConfig.getPlatform())
            setReady(ritConfig.isBidding())
            // Receives the rank, which is the price times 100, truncated and never negative.
            setTime(ritConfig.getRank())
            setAdPos(spaceId)
            setSource(ritConfig)
            setStrategy(description.environment)
        }
        return adInfo
    }
}
