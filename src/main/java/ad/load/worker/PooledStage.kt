package ad.load.worker

import app.log.LogConfig
import com.mc.gates.ad_turbo.core.asAdStrategy
import runtime.AdContext
import kotlin.math.min

/**
 * Base class for a load `stg` that controls load-task concurrency.
 */
abstract class PooledStage(
  ctx: AdContext,
  stageName: String,
  loadCreators: ArrayList<AdSource>
) : BaseStage(ctx, stageName) {
  private val creators: ArrayList<AdSource>
  /**
   * Upper bound on the pool size.
   */
  private val maxCount = 10

  protected abstract fun createLoadTask(creator: AdSource): SimpleLoadWorker

  init {
    creators = loadCreators
    LogConfig.withScope("STG:normal")
  }

  override fun describe(): String {
    return "[STG:$stageName];[stg_type:${ctx.asAdStrategy().strategyType}]"
  }

  override fun onStart() {
    super.onStart()

    //start it
    val workPool = WorkPool(ctx.toString(), min(creators.size, maxCount))
    workPool.start()
    // Kept in the base field so stop() can stop it.
    pool = workPool
    //submit each task

    creators.forEach { submitCreator(it, workPool) }
  }

  protected fun submitCreator(creator: AdSource, workPool: WorkPool) {
    // Once the stage is stopped, new submissions are dropped with a log line.
    if (!startGate.get()) {
      newLogBuilder().verbose("$ctx;${describe()}; can't submit a work on a stopped stg")
      return
    }

    workPool.submit(this.createLoadTask(creator))
  }
}
