/*
 * Asks Sensors to record the app install each time any activity is created; every other lifecycle
 * callback does nothing.
 */
package analytics.sensorsdata

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // trackInstall stops early once its stored flag is set. While READ_PHONE_STATE is denied
        // it returns 0, so the next created activity tries again.
        Sensors.instance.trackInstall()
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
