/*
 * Wires the ad library into the app lifecycle. When enabled, onInit configures JSON handling and
 * registers the runtime, consent, strategy and permission pieces with GatesManager. Each switch to
 * the foreground runs AdInitializer.init and then GatesRuntime.onForeground. The other lifecycle
 * callbacks are empty.
 */
package com.mc.gates.ad_turbo

import android.app.Application
import android.content.Context
import app.device.JsonUtil
import app.json.JsonCodec
import app.json.JsonSerializer
import com.mc.gates.ad_turbo.core.FetcherHolder
import com.mc.gates.ad_turbo.core.GatesRuntime
import com.mc.gates.manager.application.IAppCallback
import com.mc.gates.manager.application.LibraryType
import ad.log.AdManager
import ad.log.AdStrategyManager
import ad.log.GatesManager
import ads.report.SkuListener
import admanager.ConsentManager
import provider.StrategyProvider
import bootstrap.AdInitializer
import bootstrap.PermissionObserver

class AdAppCallback : IAppCallback {
    override fun onAppCreate(application: Application) {

    }

    override fun onAppTerminate(application: Application) {

    }

    override fun onTrimMemory(application: Application, level: Int) {

    }


    override fun onForegroundChanged(application: Application, on: Boolean) {
        if (!on) return
        AdInitializer.init()

        GatesRuntime.onForeground()
    }


    override fun onInit(application: Application, context: Context, enable: Boolean) {
        if (!enable) return

        // GatesRuntime is a single object, so runtime is that same object once its runtime
        // environment has a JsonCodec.
        val runtime = GatesRuntime.also {
            it.setRtEnv(JsonCodec())
        }
        JsonUtil.setGson(GatesManager.instance.config.gsonBuilder.create())

        FetcherHolder.attach(JsonSerializer())

        GatesManager.instance.also {
            it.set(runtime)

            AdManager.instance.set(ConsentManager)
            AdStrategyManager.instance.set(StrategyProvider())

            // The existing permission check is wrapped rather than dropped, and the observer gets
            // the current initialized value straight away instead of waiting for a change.
            val inner = it.permissionCheck
            val observer = PermissionObserver(inner)
            it.swapPermissionCheck(observer)
            observer.accept(it.initialized)

            SkuListener.instance.start()
        }
    }

    override fun getPriority(): Int {
        return LibraryType.AD.priority
    }
}
