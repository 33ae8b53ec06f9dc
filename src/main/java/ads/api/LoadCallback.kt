/*
 * Callbacks of one ad load; onSkuAdded is optional and has an empty default.
 */
package ads.api

interface LoadCallback {
    fun onLoadStart()

    fun onAdLoaded(ad: Ad)

    fun onLoadFail(code: Int, msg: String)

    fun onSkuAdded(key: String) {}
}
