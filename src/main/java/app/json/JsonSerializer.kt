package app.json

import ad.api.AdRequest
import ad.log.GatesManager
import ads.AdConfigResponse
import app.error.ApiException
import app.settings.Hosts
import com.mc.gates.ad_turbo.core.GatesRuntime
import fetcher.FetcherFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The JSON fetcher factory the ad config is read with: posts the ad request, reads the JSON answer. */
class JsonSerializer : FetcherFactory {
    private val client by lazy { OkHttpClient() }

    override suspend fun fetch(): AdConfigResponse = withContext(Dispatchers.IO) {
        val gson = GatesRuntime.env.component().gson()
        val body = gson.toJson(AdRequest.buildDefault()).toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(Hosts.resolve("https://" + GatesManager.instance.getDomain() + "/slot/config"))
            .post(body)
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw ApiException(response.code, "ad config: HTTP ${response.code}")
            gson.fromJson(response.body!!.string(), AdConfigResponse::class.java)
        }
    }
}
