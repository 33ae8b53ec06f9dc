/*
 * Registers event listeners on first init and starts EventReporter on each move to the foreground.
 * onInit launches the registration in a GlobalScope coroutine, so it runs asynchronously and may
 * finish after onInit returns. UmEvent is added only if the app is already in the foreground when
 * the coroutine runs. The EventLogger is added on every first init.
 */
package com.mc.gates.event_turbo

import android.app.Application
import android.content.Context
import android.util.Log
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import events.EventLogger
import events.EventReporter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import gates.event.EventManager
import gates.event.TrackManager
import umeng.AppForeground
import umeng.UmEvent

class EventAppCallback : IAppCallback {
    override fun getPriority(): Int {
        // Uses the same LOG priority as LogAppCallback.
        return LibraryType.LOG.priority
    }

    override fun onAppCreate(application: Application) {
    }

    override fun onAppTerminate(application: Application) {
    }

    override fun onTrimMemory(application: Application, level: Int) {
    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        if (!isForeground) return

        EventReporter.start()
    }

    override fun onInit(application: Application, context: Context, isFirst: Boolean) {
        // Registration happens only when isFirst is true, so later init calls do not add duplicate
        // listeners.
        if (!isFirst) return

        GlobalScope.launch {
            if (AppForeground.isForeground()) {
                EventManager.instance.addListener(UmEvent())
            } else {
                Log.w("gates:event", "ignore um event")
            }

            // One EventLogger instance serves as both an event listener and a track.
            val eventLogger = EventLogger()
            EventManager.instance.addListener(eventLogger)
            TrackManager.instance.addTrack(eventLogger)
        }
    }
}
