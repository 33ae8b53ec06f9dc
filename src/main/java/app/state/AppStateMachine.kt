/*
 * A process-wide AppState whose single instance is made on first access to shared. compute builds
 * a StateHolder, and post forwards each event to get().
 */
package app.state

import com.mc.gates.manager.LazyValue

class AppStateMachine : LazyValue<AppState>(), AppState {

    companion object {
        private val instanceLazy: Lazy<AppStateMachine> = lazy { AppStateMachine() }

        val shared: AppStateMachine
            get() = instanceLazy.value
    }

    override fun compute(): AppState {
        return StateHolder()
    }

    override fun post(event: Any) = get().post(event)


}
