/*
 * On first init, connects an XlogSink to LogManager, and calls LogForeground.start on each move to
 * the foreground. The started flag links onInit to onAppCreate. The xlog appender is closed in
 * onAppCreate only after a first init has set the flag. If onAppCreate runs before any first init,
 * nothing is closed.
 */
package com.mc.gates.log_turbo

import android.app.Application
import android.content.Context
import app.log.LogManager
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import com.tencent.mars.xlog.Log
import logsink.LogForeground
import logsink.XlogSink

class LogAppCallback : IAppCallback {
    /**
     * Becomes true on the first init with isFirst and is never reset.
     */
    private var started = false

    override fun getPriority(): Int {
        return LibraryType.LOG.priority
    }

    override fun onAppCreate(application: Application) {
        // Skips closing the appender when no sink was ever set up by onInit.
        if (!started) return

        Log.appenderClose()
    }

    override fun onAppTerminate(application: Application) {
    }

    override fun onTrimMemory(application: Application, level: Int) {
    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        if (!isForeground) return

        LogForeground.start()
    }

    override fun onInit(application: Application, context: Context, isFirst: Boolean) {
        if (!isFirst) return

        started = true

        // init() runs before set, so the sink is initialised before the manager holds it.
        val xlogSink = XlogSink()
        val logManager = LogManager.getInstance()
        xlogSink.init()
        logManager.set(xlogSink)
        // The same sink instance is also registered as the manager's enabled listener.
        logManager.setEnabledListener(xlogSink)
    }
}
