/*
 * A singleton that chooses per request between a NormalStrategy and a LoopBiddingStrategy. It
 * keeps each LoopBiddingStrategy in a map by stage name, which allows one per name. Entries leave
 * the map only through stopAll, which empties it and stops every kept stage while holding the
 * map's lock.
 */
package ad.load.worker

import app.pool2.CacheManager
import com.mc.gates.ad_turbo.core.asAdStrategy
import runtime.AdContext
import loader.MixLoader

/**
 * Creates load stages and keeps the running bidding ones by name.
 */
class StageManager private constructor() {
  class StageException(msg: String) : Exception(msg)

  private val stages: HashMap<String, LoopBiddingStrategy> = HashMap()

  companion object {
    val instance by lazy { StageManager() }
  }

  private fun isSwitchOn(ctx: AdContext, label: String): Boolean {
    return CacheManager.poolProvider.getPool(label)?.isActive() ?: false
  }

  fun stopAll() {
    synchronized(stages) {
      val simpleStrategies = mutableListOf<LoopBiddingStrategy>()
      stages.forEach {
        simpleStrategies.add(it.value)
      }
      stages.clear()
      simpleStrategies.forEach {
        it.stop()
      }
    }
  }

  @Throws(StageException::class)
  fun createStage(
    ctx: AdContext,
    stgName: String,
    loadCreators: ArrayList<AdSource>,
    bType: Int = 0
  ): MixLoader {
    val strategyType = ctx.asAdStrategy().reqScope

    // bType 2 always takes the bidding path. Otherwise a NormalStrategy is returned when bType is
    // 1, or when reqScope is "positive" and the pool for stgName is not active. Example: bType 0,
    // reqScope "positive" and an active pool fall through to bidding.
    if (2 != bType && ("positive" == strategyType || 1 == bType) && (!isSwitchOn(ctx, stgName) || 1 == bType)) {
      // wf style
      return NormalStrategy(ctx, stgName, loadCreators)
    }

    stages[stgName]?.let {
      throw StageException("[$stgName] is running. req:$ctx, run:${it.ctx}")
    }

    return synchronized(stages) {
      // The check is repeated under the lock, so two callers that both pass the unlocked check
      // cannot register two stages under one name.
      stages[stgName]?.let {
        throw StageException("[$stgName] is running. req:$ctx, run:${it.ctx}")
      }
      LoopBiddingStrategy(ctx, stgName, loadCreators).apply { stages[stgName] = this }
    }
  }

  fun getStage(name: String): LoopBiddingStrategy? {
    return synchronized(stages) { stages[name] }
  }
}
