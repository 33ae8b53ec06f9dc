/*
 * Callback decorator over an optional inner Callback<Boolean>.
 */
package bootstrap

import ad.log.GatesManager
import callback.Callback

/** Wraps the app's permission check; a granted permission opens the ad SDK's permission flow. */
class PermissionObserver(private val inner: Callback<Boolean>?) : Callback<Boolean> {
    override fun accept(v: Boolean) {
        // inner may be null, and the SDK flow still gets a grant. A denial reaches only inner.
        inner?.accept(v)
        if (v) GatesManager.instance.permissionFlow.trySucceed(true)
    }
}
