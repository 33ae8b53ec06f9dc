/*
 * An eagerly created singleton SkuListener whose compute() override supplies a RitInfo.
 */
package ad.log

import com.mc.gates.manager.LazyValue

class AdStrategyManager private constructor() : LazyValue<SkuListener>(), SkuListener {

    companion object {
        val instance: AdStrategyManager = AdStrategyManager()
    }

    override fun compute(): SkuListener {
        return RitInfo()
    }
}
