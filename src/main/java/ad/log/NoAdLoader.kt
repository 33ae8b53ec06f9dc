/*
 * Provides a fallback loader source. loadAd ignores its arguments and returns a NoAdResult with id
 * "0", sequence -1 and a state LiveData fixed at LOAD_FAIL.
 */
package ad.log

import ads.AdMeta
import ads.AdState
import activity.AdContainer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class NoAdLoader : AdLoaderSource {

    override fun loadAd(meta: AdMeta, iAdContainer: AdContainer): AdLoader {
        return NoAdResult()
    }

    class NoAdResult() : AdLoader {
        override fun getAdId(): String = "0"
        override fun getSeq(): Int = -1
        private val status: LiveData<AdState> =
            MutableLiveData(AdState.LOAD_FAIL)
        override fun getStateLiveData(): LiveData<AdState> = status
    }
}
