package fetcher

import ads.AdConfigResponse

/** Marks what builds the config fetchers. */
interface FetcherFactory {
    /** Fetches the ad config from the ad server. */
    suspend fun fetch(): AdConfigResponse
}
