/*
 * Destroys an ad once the observed lifecycle reaches DESTROYED, and swallows any exception that
 * destroy throws.
 */
package com.mc.gates.ad_turbo.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ads.api.Ad
import java.lang.ref.WeakReference

class MaterialLifecycleObserver(material: Ad) : LifecycleEventObserver {

    /**
     * A weak reference, so this observer alone does not keep the ad alive; if the ad was
     * collected, nothing is destroyed.
     */
    private val materialRef = WeakReference(material)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event.targetState == Lifecycle.State.DESTROYED) {
            runCatching {
                materialRef.get()?.destroy()
            }
        }
    }
}
