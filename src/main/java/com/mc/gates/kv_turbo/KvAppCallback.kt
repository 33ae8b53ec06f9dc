/*
 * On first init, prepares MMKV storage and then posts a KvStoreEvent to the shared state machine.
 * KvInit.start runs on each move to the foreground. The remaining hooks are empty.
 */
package com.mc.gates.kv_turbo

import android.app.Application
import android.content.Context
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import com.tencent.mmkv.MMKV
import app.device.AppContext
import app.state.AppStateMachine
import kv.KvInit
import kv.KvStoreEvent

class KvAppCallback : IAppCallback {
    override fun getPriority(): Int {
        return LibraryType.KV.priority
    }

    override fun onAppCreate(application: Application) {

    }

    override fun onAppTerminate(application: Application) {

    }

    override fun onTrimMemory(application: Application, level: Int) {

    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        if (!isForeground) return

        KvInit.start()
    }

    override fun onInit(application: Application, context: Context, isFirst: Boolean) {
        // Non-first init calls return here, so both MMKV setup and the KvStoreEvent happen only
        // when isFirst is true.
        if (!isFirst) return

        // MMKV.initialize is called only when MMKV.getRootDir() returns null or empty, so an existing
        // setup is kept.
        if (MMKV.getRootDir().isNullOrEmpty()) {
            // Uses AppContext.context rather than the application or context passed to onInit.
            MMKV.initialize(AppContext.context)
        }

        // The event is posted only after MMKV has a root directory, whether it existed already or
        // was just set up.
        AppStateMachine.shared.post(KvStoreEvent())
    }
}
