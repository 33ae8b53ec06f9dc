/*
 * Exposes one lazily created AdManager whose loadAd forwards to the AdLoaderSource returned by
 * LazyValue's get(). Its compute() override supplies a NoAdLoader.
 */
package ad.log

import ads.AdMeta
import activity.AdContainer
import com.mc.gates.manager.LazyValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class AdManager private constructor() : LazyValue<AdLoaderSource>(), AdLoaderSource{

    companion object {
        private val lazyInstance: AdManager by lazy { AdManager() }

        val instance: AdManager
            get() = lazyInstance
    }

    override fun loadAd(meta: AdMeta, iAdContainer: AdContainer): AdLoader {
        // The container and meta pass through unchanged to the current source.
        val load = get().loadAd(meta, iAdContainer)
        return load
    }
    override fun compute(): AdLoaderSource {
        return NoAdLoader()
    }

    private val scope: CoroutineScope = MainScope()
}
