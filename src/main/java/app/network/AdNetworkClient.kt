/*
 * Lazily builds the OkHttp client for ad requests, with 10-second connect, read and write
 * timeouts, and adds full-body logging through HttpLogger only if GatesManager reports it is
 * initialized.
 */
package app.network

import ad.log.GatesManager
import app.log.LogConfig
import app.log2.HttpLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class AdNetworkClient : AdNetworkBase() {

    private val timeoutMillis = TimeUnit.HOURS.toMillis(1) // 3600000ms
    private val logger = LogConfig.withScope("adc").getTaggedLogger("ol")

    private val httpClient : Lazy<OkHttpClient> = lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)

        // This is checked only once, when the lazy client is first built, so later gate changes do
        // not add or remove logging.
        if (GatesManager.instance.initialized){
            val logging = HttpLoggingInterceptor(HttpLogger()).apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(logging)
        }
        builder.build()
    }
}
