/*
 * Builds a Retrofit instance for a base URL with a Gson converter and a Flow call adapter, then
 * creates the requested service interface from it.
 */
package app.net

import http.flow.adapter.FlowCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the Retrofit services of the app's servers (JSON bodies, Flow results). */
object AdApiFactory {
    /**
     * A null client keeps Retrofit's default OkHttpClient. baseUrl must end in "/" or Retrofit
     * rejects it, and each call builds a new Retrofit instance.
     */
    fun <T> create(baseUrl: String, api: Class<T>, client: OkHttpClient?): T {
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(FlowCallAdapterFactory())
        client?.let { builder.client(it) }
        return builder.build().create(api)
    }

    /** The client of the ad slot server: null, Retrofit's own. */
    fun mainClient(): OkHttpClient? = null

    /** The client of the secondary slot server: null, Retrofit's own. */
    fun secondaryClient(): OkHttpClient? = null
}
