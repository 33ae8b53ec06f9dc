/*
 * Posts an ImageStateEvent to the shared state machine on first init, and calls ImageSetup.start
 * on each move to the foreground. The other lifecycle hooks do nothing.
 */
package com.mc.gates.image_turbo

import android.app.Application
import android.content.Context
import app.state.AppStateMachine
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import image.ImageSetup
import image.ImageStateEvent

class ImageAppCallback : IAppCallback {
    override fun getPriority(): Int {
        return LibraryType.IMAGE.priority
    }

    override fun onAppCreate(application: Application) {

    }

    override fun onAppTerminate(application: Application) {

    }

    override fun onTrimMemory(application: Application, level: Int) {

    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        // Background transitions are ignored, so setup only runs when entering the foreground.
        if (!isForeground) return

        ImageSetup.start()
    }

    override fun onInit(application: Application, context: Context, isFirst: Boolean) {
        // When isFirst is false the method returns, so the state event is not posted again on
        // later inits.
        if (!isFirst) return

        AppStateMachine.shared.post(ImageStateEvent())
    }
}
