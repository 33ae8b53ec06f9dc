/*
 * Retrofit service that gets a space's SpaceConfig with a GET that carries only the space_id query
 * parameter.
 */
package ad.api

import app.rit.SpaceConfig
import kotlinx.coroutines.flow.Flow
import retrofit2.http.GET
import retrofit2.http.Query

/** The secondary slot server, asked by space id only. */
interface SecondarySlotApi {
    @GET("slot/require")
    fun requireSlot(@Query("space_id") spaceId: String): Flow<SpaceConfig>
}
