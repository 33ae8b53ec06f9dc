/*
 * A coroutine scope for ad work, plus an on/off switch.
 */
package ad.log

import kotlinx.coroutines.CoroutineScope

interface RuntimeHost {
    val scope: CoroutineScope

    fun setEnabled(enabled: Boolean)
}
