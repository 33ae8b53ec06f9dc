package pelretec

import runtime.AdContext
import adsku.Sku2
import app.log.Logger
import app.sku.ObservableSkuList

/**
 * Valid skus are removed and released with "timeout"; invalid skus stay in the pool.
 */
class PoolFilterStrategy(ctx: AdContext, private val pool: ObservableSkuList) : ConsumeStrategy(ctx) {

	override fun getPool(): ObservableSkuList? = pool

	override fun filterList(list: List<Sku2>): List<Sku2> {
		val filtered = mutableListOf<Sku2>()
		for (sku in list) {
			if (sku.isValid) filtered.add(sku)
		}
		return filtered
	}

	/**
	 * Reads skuList instead of the default skus.
	 */
	override fun loadList(source: ObservableSkuList): List<Sku2> {
		return source.skuList
	}

	override fun consume(filtered: List<Sku2>) {
		for (sku in filtered) {
			Logger.withScope("consume:discard").tag()
				.warn("$context; discard, from:${sku.reqId}, [${sku.sid}], [${sku.owner.name}]")
			sku.release("timeout")
		}
	}
}
