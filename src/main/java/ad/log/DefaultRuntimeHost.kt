/*
 * Fallback RuntimeHost whose work runs in a MainScope, on the main thread, and whose enable switch
 * does nothing.
 */
package ad.log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The host until a runtime is set: the main scope, nothing to enable. */
class DefaultRuntimeHost : RuntimeHost {
    override val scope: CoroutineScope = MainScope()

    override fun setEnabled(enabled: Boolean) {
    }
}
