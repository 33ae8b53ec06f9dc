/*
 * Filters incoming AdState updates and publishes the accepted ones to both a StateFlow and
 * LiveData on the main dispatcher. StateFlags records whether loaded, showing, shown and a
 * terminal state have been seen, and updateState uses these flags to drop late or repeated states.
 * shownConsumer fires at most once, on the first accepted state that reaches SHOWN;
 * finishedConsumer fires on every accepted terminal state.
 */
package app.ad.session

import ads.AdError
import ads.AdState
import ads.api.Ad
import ads.api.LoadCallback
import ad.log.GatesManager
import androidx.lifecycle.MutableLiveData
import app.flows.AtomicFlag
import callback.Callback
import com.mc.gates.ad_turbo.core.GatesRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AdStateDelegate(
    private val shownConsumer: Callback<AdState>,
    private val finishedConsumer: Callback<AdState>
) : LoadCallback {
    var lastErr: AdError = AdError.default
    val liveState: MutableLiveData<AdState> = MutableLiveData(AdState.INITIALIZED)
    private val stateFlow = MutableStateFlow(AdState.INITIALIZED)
    private val debugMode = GatesManager.instance.level != 0
    private val counters = StateFlags()

    class StateFlags {
        val finishedFlag = AtomicFlag()
        val loadedFlag = AtomicFlag()
        val showingFlag = AtomicFlag()
        val shownFlag = AtomicFlag()
    }

    fun getStateFlow(): MutableStateFlow<AdState> {
        return stateFlow
    }

    /**
     * Branch order matters: a state that reaches SHOWING takes the first branch even when it is
     * terminal, so it skips the terminal de-duplication. A load failure, meaning a code in
     * [LOAD_FAIL, LOADED), is dropped after a successful load. A second terminal state is dropped
     * unless it is CLOSED.
     */
    fun updateState(state: AdState, err: AdError) {
        var notifyShown = false
        when {
            state.reaches(AdState.SHOWING) -> {
                counters.showingFlag.trySet()
                if (state.reaches(AdState.SHOWN) && counters.shownFlag.trySet()) {
                    notifyShown = true
                }
            }
            state.isTerminal -> {
                val loadFailed = state.code >= AdState.LOAD_FAIL.code && state.code < AdState.LOADED.code
                if (loadFailed && counters.loadedFlag.isSet()) {
                    return
                }
                if (!counters.finishedFlag.trySet() && state != AdState.CLOSED) {
                    return
                }
            }
            state.reaches(AdState.LOADED) -> {
                counters.loadedFlag.trySet()
            }
        }
        // Once showing has started, earlier states are ignored except a show failure.
        if (state.code < AdState.SHOWING.code && counters.showingFlag.get() && state != AdState.SHOW_FAIL) {
            return
        }
        // Publication is posted to Dispatchers.Main.immediate. A caller off the main thread may
        // return before liveState, stateFlow and lastErr change.
        GatesRuntime.scope.launch(Dispatchers.Main.immediate) {
            stateFlow.value = state
            liveState.value = state
            lastErr = err
            if (notifyShown) {
                shownConsumer.accept(state)
            }
            if (state.isTerminal) {
                finishedConsumer.accept(state)
            }
        }
    }

    override fun onAdLoaded(iBaseAd: Ad) {
        // Outside debug mode, another onAdLoaded after LOADED was accepted is ignored.
        if (debugMode || !counters.loadedFlag.isSet()) {
            updateState(AdState.LOADED, AdError.default)
        }
    }

    override fun onLoadStart() {
        updateState(AdState.LOADING, AdError.default)
    }

    override fun onLoadFail(code: Int, errMsg: String) {
        updateState(AdState.LOAD_FAIL, AdError(code, errMsg))
    }
}
