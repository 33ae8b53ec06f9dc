/*
 * Flutter application class that passes process-level callbacks on to DNSDK and AppHooks,
 * initialises AppContext and runs CoreInitializer.
 */
package com.welletec.faceplus

import android.content.Context
import app.device.AppContext
import com.brilavan.core.kinetic.api.DNSDK
import startup.CoreInitializer
import hooks.AppHooks
import io.flutter.app.FlutterApplication

class CoreApplication : FlutterApplication() {

    override fun attachBaseContext(base: Context) {
        // super runs first so that the base context is attached before DNSDK, AppContext and
        // AppHooks receive this application.
        super.attachBaseContext(base)
        DNSDK.applicationAttachBaseContext(this, base)
        AppContext.init(this)
        AppHooks.instance.attach(this, base)
    }

    override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices.
        super.onTerminate()
        AppHooks.instance.onTerminate(this)
    }


    override fun onCreate() {
        super.onCreate()
        DNSDK.applicationOnCreate(this)
        CoreInitializer.init()
        AppHooks.instance.onCreate(this)
    }


    override fun onLowMemory() {
        super.onLowMemory()
        AppHooks.instance.onLowMemory(this)
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppHooks.instance.onTrimMemory(this, level)
    }


}
