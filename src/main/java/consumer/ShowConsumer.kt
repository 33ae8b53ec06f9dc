/*
 * Binds a single-sku strategy to one pool and hands each sku it takes to a callback chosen by the
 * caller.
 */
package consumer

import adsku.Sku2
import app.pool2.CacheManager
import app.sku.ObservableSkuList
import callback.Callback
import com.mc.gates.ad_turbo.core.adMeta
import pelretec.SingleSkuStrategy
import runtime.AdContext

/**
 * Shows the first sku stocked for the request's ad space and rit type (the space pool that the
 * slot loads fill), waiting for one while the pool is empty.
 */
class ShowConsumer(ctx: AdContext, private val tag: String, onConsume: Callback<Sku2>) : SingleSkuStrategy(ctx) {

    private val consumer: Callback<Sku2> = onConsume

    /**
     * The pool is looked up on every call from the context's adPos and the constructor's tag.
     */
    override fun getPool(): ObservableSkuList =
        CacheManager.spacePools.getPoolByNameAndType(context.adMeta().adPos, tag)

    override fun consumeSku(sku: Sku2) {
        // The sku is marked consumed before the callback runs, so the callback already sees it
        // marked.
        sku.markConsumed()
        consumer.accept(sku)
    }
}
