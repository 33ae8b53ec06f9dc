/*
 * When the owner is destroyed, removes a LiveData observer and then this observer itself from the
 * lifecycle. All three lateinit properties must be set before that callback, or it throws.
 */
package com.mc.gates.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class DefaultLifeObserver : BaseLifecycleObserver() {
    lateinit var liveData: LiveData<Any>
    lateinit var observer: Observer<Any>
    lateinit var lifecycle: Lifecycle

    override fun onDestroy(owner: LifecycleOwner) {
        liveData.removeObserver(observer)
        lifecycle.removeObserver(this)
    }
}
