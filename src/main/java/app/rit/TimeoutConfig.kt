package app.rit

import com.google.gson.annotations.SerializedName

class TimeoutConfig {
    companion object {
        /**
         * Used as the fallback; parsed instances keep 0 in every field the JSON leaves out.
         */
        val default: TimeoutConfig = TimeoutConfig().apply {
            ritRequestTimeout = 10000
            requestTimeout = 15000
            biddingWait = 8000
            asyncLayer = 5
        }
    }

    @SerializedName("preload_on")
    private var preloadOn: Int = 0

    @SerializedName("rit_request_timeout")
    var ritRequestTimeout: Int = 0
        private set

    @SerializedName("request_timeout")
    var requestTimeout: Int = 0
        private set

    @SerializedName("bidding_wait")
    var biddingWait: Int = 0
        private set

    @SerializedName("async_layer")
    var asyncLayer: Int = 0
        private set

    fun timeoutMs() = requestTimeout

    fun waterfallWaitMs() = ritRequestTimeout

    fun biddingWaitMs() = biddingWait

    fun waterfallConcurrency() = asyncLayer
}
