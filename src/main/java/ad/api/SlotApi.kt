/*
 * Retrofit service for the slot server: each call POSTs an AdRequest body and returns a Flow of
 * the space config, the strategy config or the platform list.
 */
package ad.api

import ads.AdConfigResponse
import app.rit.SpaceConfig
import kotlinx.coroutines.flow.Flow
import retrofit2.http.Body
import retrofit2.http.POST

/** The ad slot server. */
interface SlotApi {
    @POST("slot/require")
    fun requireSlot(@Body req: AdRequest): Flow<SpaceConfig>

    @POST("strategy/config")
    fun fetchConfig(@Body req: AdRequest): Flow<AdConfigResponse>

    @POST("slot/platforms")
    fun fetchSlots(@Body req: AdRequest): Flow<List<SlotPlatform>>
}
