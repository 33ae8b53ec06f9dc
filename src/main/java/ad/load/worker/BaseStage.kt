package ad.load.worker

import androidx.lifecycle.LifecycleOwner
import app.flows.AtomicFlag
import app.log.LogConfig
import app.log.Logger
import com.mc.gates.ad_turbo.core.CallbackRegistry
import com.mc.gates.ad_turbo.core.asAdStrategy
import java.util.concurrent.atomic.AtomicInteger
import runtime.AdContext
import ads.api.LoadCallback
import loader.MixLoader

/**
 * Base class for a load `stg`.
 */
abstract class BaseStage(
  val ctx: AdContext,
  val stageName: String
) : MixLoader {

  /**
   * READY until a start passes shouldStart(), then STARTED, then STOPPED after stop().
   */
  private var currentState: MixLoader.State = MixLoader.State.READY

  open val state: MixLoader.State
    get() = currentState

  protected var pool: WorkPool? = null
  protected val startGate = AtomicFlag()

  private val startCount = AtomicInteger()
  protected open val logger = LogConfig.withScope("STG:abs")

  // --- notify- and callbacks
  private val callbacks = CallbackRegistry<LoadCallback>()
  /**
   * Once installed as the listener in start(), calls onLoadStart() on each callback as it
   * registers.
   */
  protected open val callbackDispatcher: CallbackRegistry.Listener<LoadCallback> = LoadStartNotifier()

  override fun addCallback(cb: LoadCallback) {
    callbacks.unregister(cb)
  }

  override fun bindCallback(cb: LoadCallback, owner: LifecycleOwner?) {
    if (owner != null) callbacks.registerWithLifecycle(cb, owner) else callbacks.register(cb)
  }

  open fun describe(): String {
    return "[space:$stageName];[stg_type:${ctx.asAdStrategy().strategyType}]"
  }

  protected open fun newLogBuilder(): Logger.TaggedLogger {
    return logger.getTaggedLogger()
  }

  protected open fun onStart() {
  }

  /**
   * called when the [BaseStage] is started.
   */
  protected open fun onStarted() {
  }

  protected open fun shouldStart(startCnt: Int): Boolean = true

  override fun start() {
    // can only start once
    if (!startGate.trySet()) return

    // Counts every start that got past the gate, including rejected ones: the first is 1.
    if (!shouldStart(startCount.incrementAndGet())) {
      // A rejected start still holds the gate, so stop() releases it; state goes straight to
      // STOPPED and onStopped() runs.
      stop()
      return
    }

    currentState = MixLoader.State.STARTED

    newLogBuilder().info("$ctx [${ctx.asAdStrategy().reqScope}]; ${describe()}; started")

    // Installed before onStart(), so subclass work begun there finds the listener in place.
    callbacks.setListener(callbackDispatcher)

    // extended function of subcls
    onStart()
    onStarted()
  }

  protected open fun onWork(worker: SimpleLoadWorker) {
  }

  /**
   * called when the [BaseStage] is stopped.
   */
  protected open fun onStopped() {
  }

  override fun stop() {
    // Returns unless the gate is set, so a second stop() does nothing.
    if (!startGate.tryUnset()) return

    pool?.stop()

    // Keeps the log line and onStopped() to one call per stop.
    if (currentState != MixLoader.State.STOPPED) {
      currentState = MixLoader.State.STOPPED

      newLogBuilder().info("$ctx [${ctx.asAdStrategy().reqScope}]; ${describe()}; stopped")
      onStopped()
    }
  }

  class LoadStartNotifier : CallbackRegistry.Listener<LoadCallback> {
    override fun onRegistered(item: LoadCallback) {
      item.onLoadStart()
    }

    override fun onUnregistered(item: LoadCallback) {
    }
  }
}
