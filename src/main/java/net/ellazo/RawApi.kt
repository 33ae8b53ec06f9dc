/*
 * POSTs DeviceParams as the body to idid/bundle. The Flow return type needs a Flow call adapter,
 * such as FlowCallAdapterFactory, on the Retrofit instance.
 */
package net.ellazo

import app.params.DeviceParams
import app.params.IdBundle
import kotlinx.coroutines.flow.Flow
import retrofit2.http.Body
import retrofit2.http.POST

interface RawApi {
    @POST("idid/bundle")
    fun send(@Body body: DeviceParams): Flow<IdBundle>
}
