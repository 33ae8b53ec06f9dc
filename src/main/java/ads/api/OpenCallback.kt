/*
 * Callbacks for showing an ad; only onShow and onShowFail must be implemented.
 */
package ads.api

interface OpenCallback {
    fun onShow()

    fun onShowFail(code: Int, msg: String)

    /** The ad is on screen. */
    fun onShown() {}

    /** The ad was closed. */
    fun onClose() {}
}
