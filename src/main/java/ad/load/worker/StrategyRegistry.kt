/*
 * Keeps one Strategy per strategy name and one StrategyGroup per strategy type, each obtained
 * through a KeyedCache given a creation function. Creating a strategy also adds it to the group
 * for the type that AdLoader.config reports for its name, so groups fill as strategies are first
 * requested. Each Strategy carries a Job reference and a flow per context id.
 */
package ad.load.worker

import app.waterfall2.BidFlag
import com.mc.gates.ad_turbo.core.AdLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

object StrategyRegistry {

    private val strategyByName = KeyedCache<Strategy>(::createStrategy)

    private fun createStrategy(strategy: String): Strategy {
        // When config is null or returns no type for the name, the strategy is still returned but
        // joins no group.
        return Strategy(strategy).also { s ->
            AdLoader.config?.getStrategyType(strategy)?.let {
                getGroup(it).add(s)
            }
        }
    }

    private val groupByType = KeyedCache<StrategyGroup>(::createGroup)

    private fun createGroup(typeName: String) = StrategyGroup(typeName)

    fun getStrategy(strategyName: String): Strategy = strategyByName.get(strategyName)

    fun getGroup(strategyType: String): StrategyGroup = groupByType.get(strategyType)

    class Strategy(val name: String) {

        val job: AtomicReference<Job> = AtomicReference()

        // Flows are keyed by context id, so each context sees at most one flow per strategy.
        private val flows = ConcurrentHashMap<String, Flow<Result<BidFlag>>>()

        fun getFlow(ctxId: String): Flow<Result<BidFlag>>? {
            return flows[ctxId]
        }

        // Stores the flow for the context, or removes the entry when flow is null; returns the previous one.
        fun replaceFlow(ctxId: String, flow: Flow<Result<BidFlag>>?): Flow<Result<BidFlag>>? {
            // Any exception becomes null, which the caller cannot tell apart from there having
            // been no previous flow.
            return try {
                if (flow != null) flows.put(ctxId, flow)
                else flows.remove(ctxId)
            } catch (e: Exception) {
                null
            }
        }

    }

    class StrategyGroup(name: String) {

        private val sharedList = LinkedList<Strategy>()

        fun add(shared: Strategy) {
            sharedList.add(shared)
        }

        fun getShared(): List<Strategy> {
            // A non-empty result is the backing list itself, not a copy, so later add calls show
            // through it.
            return if (sharedList.isEmpty()) emptyList() else sharedList
        }

    }

}
