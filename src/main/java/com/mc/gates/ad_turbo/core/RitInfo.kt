/*
 * Exposes GatesRuntime's thread and one shared AdStrategy context, which is built with "gc" on
 * first use and reused after that.
 */
package com.mc.gates.ad_turbo.core

import android.os.HandlerThread
import runtime.AdContext

/** The engine's worker thread and the context its background work runs under. */
object RitInfo {
    private val context: AdContext by lazy { AdStrategy("gc") }

    fun workerThread(): HandlerThread = GatesRuntime.thread

    fun currentRit(): AdContext = context
}
