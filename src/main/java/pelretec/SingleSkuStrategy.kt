package pelretec

import runtime.AdContext
import adsku.Sku2
import app.log.Logger

/**
 *  sku 单个消费策略
 */
abstract class SingleSkuStrategy(ctx: AdContext) : ConsumeStrategy(ctx) {

    /**
     * Only the first sku is consumed per notification; onReady never passes an empty list here.
     */
    override fun filterList(list: List<Sku2>): List<Sku2> = listOf(list.first())

    abstract fun consumeSku(sku: Sku2)

    override fun consume(filtered: List<Sku2>) {
        val sku = filtered.first()
        Logger.withScope("consume").tag().debug("$context; on consume sku")
        consumeSku(sku)
    }
}
