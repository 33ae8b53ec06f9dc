/*
 * Wraps one Strategy with caches that StrategyConfig fills while building: bidding and priority
 * sid lists, ecpm-keyed layer pools, and the layer keys ordered highest first.
 */
package ads

import androidx.collection.SparseArrayCompat

class StrategyHolder(
	private val strategy: Strategy
) {
	val biddingIds = mutableListOf<String>()
	val priorityIds = mutableListOf<String>()
	
	var order = intArrayOf()
	
	val layers = SparseArrayCompat<LayerPool>()
	
	val name get() = strategy.name.orEmpty()
	
	val type get() = strategy.type.orEmpty()
	
	val params get() = strategy.params
	
	fun getStrategy() = strategy
	
	companion object
	
	
}
