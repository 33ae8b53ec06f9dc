/*
 * Starts the Sensors SDK and attaches its listeners. AutoFlow starts it only after permission is
 * granted, then records the install event once permission handling finishes or a timeout expires.
 */
package analytics.sensorsdata

import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import app.device.AppContext
import gates.event.EventManager
import app.flows.FlowPlugins
import app.flows.collectBy
import ad.log.GatesManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SensorsInitializer : Runnable {

    override fun run() {
        // The same flag also gates AutoFlow's trackInstall(false) fallback.
        if (!SdkConfig.instance.isEventsEnabled) {
            return
        }
        val entry = "init"
        SdkConfig.logger.debug(entry, "start")
        val srv = SdkConfig.instance.serverUrl
        SdkConfig.logger.debug(entry, "srv: [$srv]")
        // Events are flushed once 15 are queued or every 5000 ms.
        val option = SAConfigOptions(srv)
            .setFlushBulkSize(15)
            .setFlushInterval(5000)
            .enableLog(SdkConfig.instance.isRemoteEnabled)
        SensorsDataAPI.startWithConfigOptions(AppContext.context, option)
        SdkConfig.logger.debug(entry, "end")
        AppContext.app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        EventManager.instance.addListener(SensorsEventSink())
    }

    class AutoFlow : Runnable {

        override fun run() {
            GatesManager.instance.scope.launch {
                // Only the first permission value counts; if it is false, the SDK is not started
                // here.
                GatesManager.instance.observePermission().take(1).collectBy {
                    if (it) {
                        SensorsInitializer().run()
                        delay(500L)
                        Sensors.instance.bindIdentify()
                    }
                }
                // Gives 1 if the finish collection returns within 10,000 ms; on timeout, null
                // becomes 0 and the fallback records the install with false.
                val trackInstallOnce = withTimeoutOrNull(10_000L) {
                    GatesManager.instance.observePermissionFinish().collectBy(FlowPlugins.ON_ERROR_IGNORE_CANCEL) {
                        Sensors.instance.trackInstall(true)
                    }
                    return@withTimeoutOrNull 1
                } ?: 0
                SdkConfig.logger.debug("", "track install [$trackInstallOnce, ${SdkConfig.instance.isEventsEnabled}]")
                if (trackInstallOnce == 0) {
                    if (SdkConfig.instance.isEventsEnabled) {
                        Sensors.instance.trackInstall(false)
                    }
                }
            }
        }
    }
}
