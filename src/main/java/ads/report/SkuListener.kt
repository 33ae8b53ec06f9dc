/*
 * start() launches a collector in the GatesManager scope. It logs each sku state under the "sku"
 * scope, tagged with the sku id, and skips results that hold no value.
 */
package ads.report

import ad.log.GatesManager
import ad.state.GlobalAdStateRecord
import app.flows.collectBy
import app.log.LogConfig
import kotlinx.coroutines.launch

/** Logs every state change of the cached ads (skus). */
object SkuListener {
    val instance get() = this

    fun start() {
        GatesManager.instance.scope.launch {
            GlobalAdStateRecord.instance.getSkuStateFlow().collectBy {
                val s = it.getOrNull() ?: return@collectBy
                LogConfig.withScope("sku").debug(s.getSku().getSkuId(), "${s.getState()}")
            }
        }
    }
}
