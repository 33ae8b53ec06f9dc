/*
 * Single fan-out point from the Application to the libraries' IAppCallbacks. attach, onCreate,
 * onTerminate and onTrimMemory each call every callback in the sorted order. onCreate also starts
 * watching the process lifecycle so that foreground changes reach the callbacks too. The list is
 * built and sorted once per AppHooks, so the order is fixed.
 */
package hooks

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.mc.gates.ad_api.GatesAppCallback
import com.mc.gates.ad_turbo.AdAppCallback
import com.mc.gates.event_mid.EventMidAppCallback
import com.mc.gates.event_sensorsdata.SensorsAppCallback
import com.mc.gates.event_turbo.EventAppCallback
import com.mc.gates.image_turbo.ImageAppCallback
import com.mc.gates.kv_turbo.KvAppCallback
import com.mc.gates.log_turbo.LogAppCallback
import com.mc.gates.manager.application.IAppCallback

/**
 * Hands the application's lifecycle to each library's IAppCallback, highest priority first
 * (equal priorities keep this list's order), and the process's foreground changes with them.
 */
class AppHooks {
    private val callbacks: List<IAppCallback> = listOf<IAppCallback>(
        GatesAppCallback(),
        LogAppCallback(),
        EventAppCallback(),
        EventMidAppCallback(),
        KvAppCallback(),
        AdAppCallback(),
        SensorsAppCallback(),
        ImageAppCallback(),
    ).sortedByDescending { it.priority }

    fun attach(app: Application, base: Context) {
        callbacks.forEach { it.onInit(app, base, true) }
    }

    fun onCreate(app: Application) {
        callbacks.forEach { it.onAppCreate(app) }
        // ProcessLifecycleOwner's ON_START and ON_STOP are for the whole process, not per
        // activity. Because the observer is only added here, no foreground change reaches the
        // callbacks before onCreate. addObserver must be called on the main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> callbacks.forEach { it.onForegroundChanged(app, true) }
                Lifecycle.Event.ON_STOP -> callbacks.forEach { it.onForegroundChanged(app, false) }
                else -> Unit
            }
        })
    }

    fun onTerminate(app: Application) {
        callbacks.forEach { it.onAppTerminate(app) }
    }

    /** IAppCallback has no low-memory hook (Android follows it with onTrimMemory). */
    fun onLowMemory(app: Application) {
    }

    fun onTrimMemory(app: Application, level: Int) {
        callbacks.forEach { it.onTrimMemory(app, level) }
    }

    companion object {
        /**
         * Built when the companion loads, which creates every callback object on first access.
         */
        val instance = AppHooks()
    }
}
