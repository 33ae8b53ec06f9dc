/*
 * Starts the Sensors analytics stack on each move to the foreground and gives EventSettings two
 * flows, one from TeltenexCtl and one from Sensors. Nothing records that the work already ran, so
 * it repeats on every foreground transition, and all other hooks are empty.
 */
package com.mc.gates.event_sensorsdata

import android.app.Application
import android.content.Context
import teltenex.TeltenexCtl
import teltenex.UDID
import com.mc.gates.manager.application.IAppCallback
import analytics.sensorsdata.SdkConfig
import analytics.sensorsdata.Sensors
import sensorsdata.SensorsBootstrap
import analytics.sensorsdata.SensorsInitializer
import gates.event.EventSettings

class SensorsAppCallback : IAppCallback {
    override fun getPriority(): Int {
        return 0
    }

    override fun onAppCreate(application: Application) {

    }

    override fun onAppTerminate(application: Application) {

    }

    override fun onTrimMemory(application: Application, level: Int) {

    }

    override fun onForegroundChanged(application: Application, isForeground: Boolean) {
        // Background transitions return here, so the setup below runs only when the app enters the
        // foreground.
        if (!isForeground) return

        SensorsBootstrap.init()

        // In test mode the automatic flow is skipped and only a log line records that the SDK is
        // in manual mode.
        if (!SdkConfig.instance.isTestMode) {
            SensorsInitializer.AutoFlow().run()
        } else {
            SdkConfig.instance.logger.info("init", "sensor is in manual mode!!!")
        }

        UDID.getInstance().onAppCreated()

        // Both flows are assigned only after SensorsBootstrap.init and UDID.onAppCreated have run
        // in this call.
        EventSettings.getInstance().primaryFlow = TeltenexCtl.getTeltenexIdSuccessOnceFlow()
        EventSettings.getInstance().secondaryFlow = Sensors.instance.getLocalIdSuccessOnceFlow()
    }

    override fun onInit(application: Application, context: Context, isFirst: Boolean) {

    }
}
