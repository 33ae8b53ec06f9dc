/*
 * Runs over a given pool and takes out every overdue sku, dropping each one with the reason
 * "timeout" and logging it.
 */
package pelretec

import runtime.AdContext
import adsku.Sku2
import app.log.LogConfig
import app.sku.ObservableSkuList

/**
 * Overdue skus are removed and released with "timeout"; valid skus stay in the pool.
 */
class PoolFilterStrategy(ctx: AdContext, private val pool: ObservableSkuList) : ConsumeStrategy(ctx) {

	override fun getPool(): ObservableSkuList? = pool

	override fun filterList(list: List<Sku2>): List<Sku2> {
		val filtered = mutableListOf<Sku2>()
		// Keeps only overdue skus, in their pool order; an empty result means nothing is removed.
		for (sku in list) {
			if (sku.isOverdue()) filtered.add(sku)
		}
		return filtered
	}

	/**
	 * Reads the pool through getSkuList rather than the base class's getSkus.
	 */
	override fun loadList(source: ObservableSkuList): List<Sku2> {
		return source.getSkuList()
	}

	override fun consume(filtered: List<Sku2>) {
		for (sku in filtered) {
			LogConfig.withScope("consume:discard").getTaggedLogger()
				.warn("$context; discard, from:${sku.getRequestContext()}, [${sku.getSkuId()}], [${sku.adMaterial.getInfoPair().first}]")
			sku.markDropped("timeout")
		}
	}
}
