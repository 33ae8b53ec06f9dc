/*
 * Runs a task whenever the observed lifecycle enters RESUMED, and can detach itself after the
 * first run.
 */
package com.mc.gates.ad_turbo.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnResumeRunObserver(private val removeAfterRun: Boolean, private val runner: Runnable) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_RESUME targets RESUMED, so every other event returns early.
        if (!event.targetState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        runner.run()

        if (removeAfterRun) {
            // Without this flag, the task runs again on each later resume.
            source.lifecycle.removeObserver(this)
        }
    }
}
