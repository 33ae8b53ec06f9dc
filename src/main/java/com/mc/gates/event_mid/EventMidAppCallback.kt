/*
 * Hooks analytics into the application callbacks. Entering the foreground notifies
 * ForegroundTracker. Once initialization reports ready, event and track reporters are registered
 * on a coroutine. The create, terminate and trim-memory callbacks do nothing, and the priority
 * comes from the LOG library type.
 */
package com.mc.gates.event_mid

import android.app.Application
import android.content.Context
import android.util.Log
import app.analytics.TjEventReporter
import app.analytics.TrackEventReporter
import analytics.ForegroundTracker
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import gates.event.EventManager
import gates.event.TrackManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EventMidAppCallback : IAppCallback {


    override fun onAppCreate(application: Application) {
    }


    override fun onAppTerminate(application: Application) {
    }

    override fun onTrimMemory(application: Application, level: Int) {
    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        // Only the move into the foreground is forwarded; going to the background is ignored.
        if (!isForeground) {
            return
        }
        ForegroundTracker.onForeground()
    }

    override fun onInit(application: Application, context: Context, ready: Boolean) {
        // An init call that is not ready registers nothing.
        if (!ready) {
            return
        }
        // GlobalScope is not bound to any component, so registration may complete after onInit
        // returns.
        GlobalScope.launch {
            Log.i("gates:event", "middle platform events compat")
            EventManager.instance.addListener(TjEventReporter())
            TrackManager.instance.addTrack(TrackEventReporter())
            // selfAnalyse is switched off only after both reporters are added.
            EventManager.instance.selfAnalyse = false
        }
    }

    override fun getPriority(): Int {
        return LibraryType.LOG.priority
    }
}
