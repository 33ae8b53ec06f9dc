package app.splash

import ad.session.AdSession
import ad.session.SimpleAdSession
import activity.AdContainer
import activity.ViewActivityResolver
import ads.AdState
import android.view.ViewGroup
import app.flows.FlowPlugins
import app.flows.collectBy
import app.log.LogConfig
import app.shower.Shower
import app.ixrefen.IxreFenStrategy
import app.task.Task
import com.mc.gates.ad_turbo.manager.pop.PopContainerActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SplashPlaqueMode(val scope: CoroutineScope) : DisplayMode() {

    private val logger = LogConfig.withScope("adm3:m5")

    override fun load(parentSess: AdSession, stg: IxreFenStrategy) {
        val showFinished = object : Task() {
            override fun execute() {
                stg.start()
                logger.debug("load", "load mode ${stg.stageName}")
            }
        }

        scope.launch {
            // the "done" cancellation that ends the collection is swallowed here
            runCatching {
                parentSess.stateFlow.collectBy(onError = FlowPlugins.ON_ERROR_IGNORE_CANCEL) { state ->
                    logger.debug("load", "load state $state")
                    // Only a LOADED state starts the strategy; any other terminal state stops
                    // watching without starting it.
                    if (state.reaches(AdState.LOADED)) {
                        showFinished.run()
                        throw CancellationException("done")
                    } else if (state.isTerminal()) {
                        throw CancellationException("done")
                    }
                }
            }
        }
    }

    override fun show(ps: AdSession, childSession: SimpleAdSession, container: AdContainer) {
        scope.launch {
            runCatching {
                ps.stateFlow.collectBy(onError = FlowPlugins.ON_ERROR_IGNORE_CANCEL) { state ->
                    when {
                        state == AdState.CLOSED -> {
                            // Runs when the SplashFragment resumes, with the fragment and its root
                            // view; the container is asserted non-null.
                            val shower = object : Shower<SplashFragment, ViewGroup> {
                                override fun show(c: SplashFragment?, container: ViewGroup?) {
                                    // Meta is reset before the show attempt, and the timeout
                                    // starts only after it.
                                    childSession.meta.reset()
                                    childSession.tryShow(ViewActivityResolver(container!!))
                                    childSession.startTimeout()
                                    scope.launch {
                                        childSession.stateFlow.collectBy { state ->
                                            if (state.isTerminal()) {
                                                // Any terminal state of the child closes the pop-up
                                                // activity.
                                                c?.finishActivity()
                                                throw CancellationException("done")
                                            }
                                        }
                                    }
                                }
                            }
                            // The child ad is shown only after the parent session reaches CLOSED,
                            // inside a separate pop-up activity.
                            PopContainerActivity.start(
                                PopContainerActivity.appContext,
                                SplashFragment.newInstance(shower)
                            )
                            logger.debug("show", "show mode ${ps.meta.mode()}")
                            throw CancellationException("done")
                        }
                        // A terminal state other than CLOSED ends watching and shows nothing.
                        state.isTerminal() -> throw CancellationException("done")
                    }
                }
            }
        }
    }

}
