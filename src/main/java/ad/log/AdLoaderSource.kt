/*
 * Given a placement's AdMeta and the container to show in, it returns the request's AdLoader
 * handle.
 */
package ad.log

import activity.AdContainer
import ads.AdMeta

/** Starts an ad request for a placement. */
interface AdLoaderSource {
    fun loadAd(meta: AdMeta, iAdContainer: AdContainer): AdLoader
}
