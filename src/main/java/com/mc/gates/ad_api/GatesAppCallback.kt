/*
 * Hooks the API library into the app lifecycle through IAppCallback. onInit, when enabled, hands
 * the application to AppContext, and each switch to the foreground registers ApiActivityMonitor
 * and calls OpenTimeManager's timelyDelay. The create, terminate and trim callbacks do nothing.
 */
package com.mc.gates.ad_api

import android.app.Application
import android.content.Context
import app.device.AppContext
import app.time.OpenTimeManager
import com.mc.gates.manager.ApiActivityMonitor
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType

class GatesAppCallback : IAppCallback {
    override fun onAppCreate(application: Application) {

    }

    override fun onAppTerminate(application: Application) {

    }

    override fun onTrimMemory(application: Application, level: Int) {

    }

    override fun onForegroundChanged(application: Application, on: Boolean) {
        if (!on) return

        ApiActivityMonitor.instance.register(AppContext.app)

        OpenTimeManager.getInstance().timelyDelay()

    }

    override fun onInit(application: Application, context: Context, enable: Boolean) {
        // A disabled init returns before AppContext.init, so this library leaves AppContext
        // untouched.
        if (!enable) return

        AppContext.init(application)

    }

    override fun getPriority(): Int {
        return LibraryType.API.priority
    }
}
